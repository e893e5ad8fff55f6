package t0;

/**
 * Empty root of the array helper chain.
 */
abstract class d_2 {
}
