/*
 * Extends Vec3F with distance helpers and a hash code that is computed once and then cached.
 * fastEquals compares that hash instead of the coordinates. copy carries the cached hash into the
 * new instance, so the copy does not recompute it.
 */
package itemsadder.block;

import org.bukkit.util.NumberConversions;
import org.jetbrains.annotations.NotNull;

public class ImmutableVec3F extends Vec3F {

   /**
    * Set together with hash. Once true, the cache is never cleared, so the hash reflects the
    * coordinates at the first hashCode call.
    */
   private boolean hashCached;
   private int hash;

   public ImmutableVec3F(float x, float y, float z) {
      super (x, y, z);
   }

   /**
    * The given hash is returned from then on without checking, so it must match what hashCode
    * would compute for these coordinates.
    */
   ImmutableVec3F(float x, float y, float z, int hash) {
      super (x, y, z);
      this.hash = hash;
      this.hashCached = true;
   }

   public boolean isZero() {
      // Float comparison treats -0.0F as zero. A vector of negative zeros therefore counts as
      // zero, even though its hash differs from that of (0,0,0).
      return this.x == 0.0F && this.y == 0.0F && this.z == 0.0F;
   }

   public double distance(@NotNull ImmutableVec3F o) {
      return Math.sqrt(NumberConversions.square(this.x - o.x) + NumberConversions.square(this.y - o.y) + NumberConversions.square(this.z - o.z));
   }

   public double distanceXZ(@NotNull ImmutableVec3F o) {
      // The y coordinates are ignored, so (0,5,0) and (3,0,4) are 5 apart.
      return Math.sqrt(NumberConversions.square(this.x - o.x) + NumberConversions.square(this.z - o.z));
   }

   @Override
   public String toString() {
      return "ImmutableVecF{x=" + this.x + ", y=" + this.y + ", z=" + this.z + "}";
   }

   public ImmutableVec3F copy() {
      return new ImmutableVec3F (this.x, this.y, this.z, this.hashCode());
   }

   @Override
   public int hashCode() {
      if (this.hashCached) {
         return this.hash;
      } else {
         int hash = 7;
         // Each float is widened to double, and its 64 bits are folded by XORing the high half
         // into the low half. Note that ">>>" binds tighter than "^".
         hash = 79 * hash + (int)(Double.doubleToLongBits(this.x) ^ Double.doubleToLongBits(this.x) >>> 32);
         hash = 79 * hash + (int)(Double.doubleToLongBits(this.y) ^ Double.doubleToLongBits(this.y) >>> 32);
         hash = 79 * hash + (int)(Double.doubleToLongBits(this.z) ^ Double.doubleToLongBits(this.z) >>> 32);
         this.hash = hash;
         this.hashCached = true;
         return this.hash;
      }
   }

   /**
    * Compares the cached hash codes if both are present, otherwise the computed hash codes.
    * @param o vector to compare
    * @return true if equal, false otherwise
    */
   public boolean fastEquals(ImmutableVec3F o) {
      if (this == o) {
         return true;
      } else if (this.hashCached && o.hashCached) {
         return this.hash == o.hash;
      } else {
         // If only one side has cached its hash, both hashCode calls run, and the missing hash is
         // computed and cached as a side effect.
         return this.hashCode() == o.hashCode();
      }
   }

   @Override
   public Vec3F copyAsBase() {
      // The copy keeps this vector's cached hash.
      return this.copy();
   }
}
