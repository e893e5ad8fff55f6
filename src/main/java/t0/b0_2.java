/*
 * Declares nothing itself; it only continues the package-private chain a0_2, b0_2, c0_2 that x_2
 * extends.
 */
package t0;

abstract class b0_2 extends a0_2 {
}
