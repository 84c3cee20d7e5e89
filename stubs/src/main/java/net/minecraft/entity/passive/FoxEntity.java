// Stand-in for the named fox type enum (FoxEntity$Type) that EntityPetMod looks up by name.
package net.minecraft.entity.passive;

public final class FoxEntity {
    private FoxEntity() {}

    public enum Type { RED, SNOW }
}
