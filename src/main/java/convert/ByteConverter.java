/*
 * Declares one conversion from an Object to another Object.
 */
package convert;

public interface ByteConverter {
    Object convert(Object obj);
}
