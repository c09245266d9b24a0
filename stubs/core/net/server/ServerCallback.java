package core.net.server;

/**
 * Stand-in for the resource server client's callback (outside code): told on the main thread when
 * the server does not answer.
 */
public interface ServerCallback {
    void onServiceFailed();
}
