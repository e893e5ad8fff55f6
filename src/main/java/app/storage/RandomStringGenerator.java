/*
 * Produces random strings of a fixed length from 36 characters, the digits 0–9 and the letters
 * a–z, by refilling one reused char buffer on each call.
 */
package app.storage;

import java.util.Random;

public class RandomStringGenerator {
    private static final char[] alphabet = new char[36];
    static {
        // Slots 0–9 get the characters '0' to '9' and slots 10–35 get 'a' to 'z'; for example, i =
        // 10 gives 10 + 97 - 10 = 97, which is 'a'.
        for (int i = 0; i < 10; i++) {
            alphabet[i] = (char)(i + 48);
        }
        for (int i = 10; i < 36; i++) {
            alphabet[i] = (char)(i + 97 - 10);
        }
    }

    private final char[] buffer;
    private final Random random = new Random();

    public RandomStringGenerator(final int length) {
        // A length of zero or less is rejected, so every generated string has at least one
        // character.
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buffer = new char[length];
    }

    /**
     * Generate a random string.
     */
    public String nextString() {
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = alphabet[random.nextInt(alphabet.length)];
        }
        // new String copies the buffer, so the next call's overwrite leaves strings already
        // returned unchanged.
        return new String(buffer);
    }

}
