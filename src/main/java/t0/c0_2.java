/*
 * Empty link between b0_2 and x_2, through which x_2 inherits a0_2's static members.
 */
package t0;

abstract class c0_2 extends b0_2 {
}
