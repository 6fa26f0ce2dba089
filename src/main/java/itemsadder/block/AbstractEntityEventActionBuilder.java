package itemsadder.block;

import lombok.Generated;

@Generated
public abstract class AbstractEntityEventActionBuilder extends AbstractActionBuilder {
    @Generated
    protected abstract AbstractEntityEventActionBuilder self2();


    @Override
    @Generated
    public String toString() {
        return "AbstractEntityEventAction.AbstractEntityEventActionBuilder(super=" + super.toString() + ")";
    }


    @Generated
    public abstract AbstractRecipeComponent build2();

    @Override
    @Generated
    public PermissionGate build() {
        return this.build2();
    }

    @Override
    @Generated
    protected AbstractActionBuilder self() {
        return this.self2();
    }
}
