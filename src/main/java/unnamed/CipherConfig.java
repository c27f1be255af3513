package unnamed;

/**
 * The configuration handed to a transform's constructor.
 */
public class CipherConfig {
}
