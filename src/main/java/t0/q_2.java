package t0;

/**
 * Empty link; inherits p_2's statics unchanged.
 */
abstract class q_2 extends p_2 {
}
