/*
 * Declares no members; it only extends o_2.
 */
package t0;

abstract class p_2 extends o_2 {
}
