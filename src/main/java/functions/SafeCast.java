package functions;

/**
 * A function of one argument; returns null where the argument is not of the wanted type.
 */
public interface SafeCast {
	Object invoke(Object value);
}
