package app.ui;

import java.util.Vector;

import work.constants.Listener;

/**
 * Base of the two connection handlers: the account channel over HTTP (PacketHandler) and the game
 * socket (SecondaryHandler). handle() queues one request packet, a worker thread started by
 * start() carries the queue to url, and what arrives is handed to owner.readState.
 */
public abstract class Config implements Runnable {

    /**
     * The game server id from packet 1052, sent back as the first field of the 1052 request.
     */
    public static int serverId;

    /**
     * The session the account server names in its replies; every new connection starts at 0.
     */
    public static int sessionId;

    /**
     * Number of account-server exchanges in the current connection.
     */
    public static int sequence;

    public Listener owner;

    public String url;

    /**
     * Bit 0x1 is set while the channel is open for work; the worker ends when it is cleared.
     */
    public int state;

    /**
     * The two per-session mask bytes of the game socket (packet 1052); made by prepare().
     */
    public byte[] keys;

    /**
     * Request packets waiting to be written, oldest first.
     */
    protected final Vector outgoing = new Vector();

    private Thread worker;

    /**
     * Queues one request packet.
     */
    public void handle(byte[] payload) {
        this.outgoing.addElement(payload);
    }

    /**
     * Opens the channel for work and starts a worker if none is running.
     */
    public synchronized void start() {
        this.state |= 0x1;
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /**
     * Lets the worker end after its current step.
     */
    public synchronized void stop() {
        this.state &= ~0x1;
    }

    /**
     * Makes fresh key bytes, zero until the server's are set.
     */
    public void prepare() {
        this.keys = new byte[2];
    }

    /**
     * Closes the connection and forgets the queue, the address and the keys, so that the handler
     * can be given a new url and started again.
     */
    public void reset() {
        close();
        this.outgoing.removeAllElements();
        this.url = null;
        this.keys = null;
    }

    /**
     * Closes the connection. A worker still running ends without reporting.
     */
    public void close() {
        synchronized (this) {
            this.state &= ~0x1;
            this.worker = null;
        }
        closeConnection();
    }

    /**
     * Writes the queued packets now.
     */
    public abstract void flush();

    protected abstract void closeConnection();

    /**
     * True while the calling thread is the handler's worker and the channel is open for work.
     */
    protected final synchronized boolean isWorker() {
        return Thread.currentThread() == this.worker && (this.state & 0x1) != 0;
    }

    /**
     * Ends the calling worker's turn; the next start() runs a new one.
     */
    protected final synchronized void endWork() {
        if (Thread.currentThread() == this.worker)
            this.worker = null;
    }

    /**
     * Takes the oldest queued packet, or null when none is waiting.
     */
    protected final byte[] take() {
        synchronized (this.outgoing) {
            if (this.outgoing.size() == 0)
                return null;
            byte[] payload = (byte[]) this.outgoing.elementAt(0);
            this.outgoing.removeElementAt(0);
            return payload;
        }
    }

    /**
     * A failure in the worker: closes the connection and tells the owner, unless the worker was
     * let go before.
     */
    protected final void fail(Exception e) {
        if (isWorker())
            failed(e);
    }

    /**
     * A failed connection: closes it and tells the owner.
     */
    protected final void failed(Exception e) {
        close();
        if (this.owner != null)
            this.owner.onMessage(e.toString(), -1);
    }
}
