/*
 * Pairs raw bytes with a value of type R; instances are created only within this package.
 */
package app.verification;

public class ValueHolder<R>
{
    private byte[] bytes;
    private R      value;

    ValueHolder(byte[] bytes, R value)
    {
        this.bytes = bytes;
        this.value = value;
    }

    public R getValue()
    {
        return value;
    }

    public byte[] getBytes()
    {
        return bytes;
    }
}
