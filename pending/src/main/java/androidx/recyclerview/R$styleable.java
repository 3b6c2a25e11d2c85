package androidx.recyclerview;

public abstract class R$styleable {
    /**
     * Attribute ids for RecyclerView; their order fixes each attribute's index in styled arrays.
     */
    public static final int[] RecyclerView = {16842948, 16842987, 16842993, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183, 2130903218, 2130903423, 2130903437, 2130903443};
}
