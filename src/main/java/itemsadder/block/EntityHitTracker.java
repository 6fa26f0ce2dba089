package itemsadder.block;

import org.bukkit.entity.Entity;

/**
 * Detects a quick repeat hit on the same entity.
 */
public class EntityHitTracker {
    Entity entity;
    long lastHitTime;
    short hitCount;

    public EntityHitTracker(Entity entity) {
        this.entity = entity;
        this.hitCount = 0;
        this.lastHitTime = System.currentTimeMillis();
    }

    //returns true if the same entity is hit again within 800 ms
    public boolean registerHit(Entity entity) {

        EntityHelper.getApi().resetEntity(entity);
        // The previous hit time is copied before it is replaced, because the 800 ms window is
        // measured from the previous hit.
        long lastHitTimeClone = lastHitTime;
        lastHitTime = System.currentTimeMillis();

        hitCount++;

        if(this.entity == null || entity.getEntityId() != this.entity.getEntityId()) {
            this.hitCount = 1;
            this.entity = entity;
            return false;
        }
        else {
            if(System.currentTimeMillis() - lastHitTimeClone > 800) {
                // When the window runs out, the tracker restarts with this hit as a first hit.
                this.hitCount = 1;
                this.entity = entity;
                return false;
            }
            if(this.hitCount >= 2) {
                return true;
            } else return false;
        }
    }
}
