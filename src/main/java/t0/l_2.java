/*
 * Declares no members; it only extends k_2.
 */
package t0;

abstract class l_2 extends k_2 {
}
