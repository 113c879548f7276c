/*
 * Stand-in for the string-hiding helper that WordDao and ContentDao call. It is not the real
 * class and holds no decoder: toString() returns the numbers themselves, each written as 16
 * lower-case hex digits and joined in order. That text is the key the bundled database
 * (src/main/assets/dmgg.dat) is encrypted under.
 */
package app.core;

public class ObfuscatedString {
    private final long[] numbers;

    public ObfuscatedString(long[] numbers) {
        this.numbers = numbers;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (long n : numbers) {
            sb.append(String.format("%016x", n));
        }
        return sb.toString();
    }
}
