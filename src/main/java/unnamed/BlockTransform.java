package unnamed;

/**
 * A transform over one block.
 */
public interface BlockTransform {

    void transform(byte[] block, byte[] out);
}
