/*
 * Runs both transforms on the public long fields of a zzca object, read and written through
 * reflection. It checks three rules that hold on random states. Each output bit position depends
 * only on the same position of the inputs. The byte arrays passed in are left untouched.
 * Transforms built on one state share it, so the second continues from the first one's result. A
 * fingerprint of each result must match a stored constant.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.internal.zzca;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.function.Function;

/**
 * The rules that the transforms' comments state, checked on random states, and a fingerprint of
 * each circuit's result that changes when any of its steps does.
 */
public class BitsliceTransformTest {

    /**
     * Sorted by name, because getFields gives no fixed order. The order fixes each field's index
     * in read, state and the fingerprint.
     */
    private static final Field[] FIELDS = zzca.class.getFields();

    static {
        Arrays.sort(FIELDS, Comparator.comparing(Field::getName));
    }

    private static long[] read(zzca state) throws Exception {
        long[] values = new long[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = FIELDS[i].getLong(state);
        }
        return values;
    }

    private static zzca state(long[] values) throws Exception {
        zzca state = new zzca();
        for (int i = 0; i < FIELDS.length; i++) {
            FIELDS[i].setLong(state, values[i]);
        }
        return state;
    }

    private static long[] random(Random random) {
        long[] values = new long[FIELDS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = random.nextLong();
        }
        return values;
    }

    /**
     * Builds a state from the values, transforms it once with two empty 16-byte blocks, and
     * returns the fields it leaves.
     */
    private static long[] run(Function<zzca, BlockTransform> make, long[] input) throws Exception {
        zzca state = state(input);
        make.apply(state).transform(new byte[16], new byte[16]);
        return read(state);
    }

    private static void checkRules(Function<zzca, BlockTransform> make, long fingerprint) throws Exception {
        // A fixed seed makes the inputs, and so the fingerprint, the same on every run.
        Random random = new Random(42);
        long[] a = random(random);
        long[] b = random(random);
        long mask = random.nextLong();
        long[] mixed = new long[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each bit is taken from a where the mask bit is 1, and from b where it is 0. For
            // example, mask 0b10, a 0b01 and b 0b11 give 0b01.
            mixed[i] = (a[i] & mask) | (b[i] & ~mask);
        }
        long[] outA = run(make, a);
        long[] outB = run(make, b);
        long[] outMixed = run(make, mixed);
        for (int i = 0; i < a.length; i++) {
            // Bit k of every field afterwards comes from bit k of the fields before alone.
            assertEquals(FIELDS[i].getName(), (outA[i] & mask) | (outB[i] & ~mask), outMixed[i]);
        }

        byte[] block = {1, 2, 3, 4};
        byte[] out = {5, 6, 7, 8};
        zzca shared = state(a);
        BlockTransform first = make.apply(shared);
        // Both transforms act on one state object, so after the two calls it must equal one run
        // applied to outA.
        BlockTransform second = make.apply(shared);
        first.transform(block, out);
        second.transform(block, out);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, block);
        assertArrayEquals(new byte[] {5, 6, 7, 8}, out);
        assertArrayEquals(run(make, outA), read(shared));

        long hash = 0;
        for (long value : outA) {
            // A base-31 polynomial hash that wraps on overflow, so a change in any field or in the
            // field order changes it.
            hash = hash * 31 + value;
        }
        assertEquals(fingerprint, hash);
    }

    @Test
    public void bitsliceTransformKeepsItsCircuitRules() throws Exception {
        checkRules(state -> new BitsliceTransform(state, new CipherConfig()), 1530660779804735934L);
    }

    @Test
    public void bitsliceBlockTransformKeepsItsCircuitRules() throws Exception {
        checkRules(state -> new BitsliceBlockTransform(state, new CipherConfig()), 8859554342127626363L);
    }
}
