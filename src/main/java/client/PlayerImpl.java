package client;

/**
 * Igrac koga PlayerProtocol vodi kroz igru na serveru.
 */
public interface PlayerImpl {
}
