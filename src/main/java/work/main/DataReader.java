package work.main;

/**
 * Another name the callers use for Network: static calls through it reach Network's.
 */
public class DataReader extends Network {
}
