/*
 * Holds the sitting settings of a furniture item and exposes them through getters: seat height,
 * whether the rider faces the opposite way, and two passenger view options.
 */
package itemsadder.block;

public class FurnitureSitBehaviour extends Behaviour {
    public static final String SIT_ID = "furniture_sit";
    final double sitHeight;
    final boolean oppositeDirection;
    @Deprecated
    final boolean sitOnStairs;
    final boolean passengerFrontViewOnSit;
    final boolean passengerRotateBody;

    public FurnitureSitBehaviour(CustomItem owner, double sitHeight, boolean oppositeDirection, boolean sitOnStairs, boolean passengerFrontViewOnSit, boolean passengerRotateBody) {
        super(owner);
        this.sitHeight = sitHeight;
        this.oppositeDirection = oppositeDirection;
        this.sitOnStairs = sitOnStairs;
        this.passengerFrontViewOnSit = passengerFrontViewOnSit;
        this.passengerRotateBody = passengerRotateBody;
    }

    public double getSitHeight() {
        return this.sitHeight;
    }

    public boolean isOppositeDirection() {
        return this.oppositeDirection;
    }

    public boolean isPassengerFrontViewOnSit() {
        return this.passengerFrontViewOnSit;
    }

    public boolean isPassengerRotateBody() {
        return this.passengerRotateBody;
    }
}
