/*
 * Empty base class that z_2 extends; it declares no members.
 */
package t0;

abstract class y_2 {
}
