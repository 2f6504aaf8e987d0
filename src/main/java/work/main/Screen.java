package work.main;

/**
 * Another name the callers use for Display: static uses through it reach Display's.
 */
public class Screen extends Display {
}
