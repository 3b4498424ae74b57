/*
 * Drives an RCON conversation for one server: connecting, logging in and sending commands, with
 * network work done in ConnectTask and CommandTask and results coming back through onConnectResult
 * and handlePacket. Until a login reply succeeds, text passed to sendCommand is used as the
 * password; after that it is sent as a command. A remembered password lets a fresh connection log
 * in again without prompting, and a rejected login clears it.
 */
package me.lormerex.minecraftserverstatuslib.net.rcon;

import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

public final class RconSession {
    /**
     * Last password tried; kept across reconnects so onConnectResult can log in again, and cleared
     * when the server rejects it.
     */
    private String password;
    private boolean authenticated;
    private final ServerInfo info;
    final RconConnection connection;
    final RconCallback callback;

    public RconSession(ServerInfo info, RconCallback callback) {
        this.info = info;
        this.connection = new RconConnection(this.info);
        this.callback = callback;
    }

    void handlePacket(RconPacket packet) {
        // Type 2 answers a login; request id -1 means the password was rejected
        if(packet.getType() == 2) {
            if (packet.getRequestId() != -1) {
                authenticated = true;
                callback.showMessage(StringResources.rcon_login_success);
            }
            else {
                authenticated = false;
                password = null;
                callback.showWarning(StringResources.rcon_login_failed);
                callback.showMessage(StringResources.rcon_login_password);
            }
        }
        else if(packet.getType() == 0) {
            callback.showPrefixedMessage(packet.getPayload(), packet.getRequest());
        }
        callback.finishOutput();
    }

    private void sendPacket(RconPacket packet, boolean waitForResponse) {
        callback.clearOutput();
        new CommandTask(this, waitForResponse).execute(packet);
    }

    void onConnectResult(boolean success) {
        if(!success) {
            callback.showWarning(StringResources.rcon_connect_failed);
            callback.clearOutput();
        }
        else {
            callback.showSuccess(StringResources.rcon_connected);
            if (password != null) {
                loginWith(password);
            }
            else {
                callback.showMessage(StringResources.rcon_login_password);
            }
            callback.finishOutput();
        }
    }

    /**
     * Stores the password before connecting so onConnectResult can find it, then sends a type 3
     * login packet unless already authenticated; its reply is not id-checked.
     */
    private void loginWith(String pass) {
        this.password = pass;
        connect();
        if(!authenticated) {
            sendPacket(new RconPacket(3, password), false);
        }
    }

    public void connect() {
        if(!connection.isConnected()) {
            callback.clearOutput();
            callback.showFormattedMessage(StringResources.rcon_connecting, info.getRconAddress().toString());
            new ConnectTask(this).execute();
        }
    }

    public void sendCommand(String cmd) {
        if(!authenticated) {
            loginWith(cmd);
        }
        else {
            // A leading slash and surrounding spaces are removed, so " /list " goes out as "list",
            // sent as a type 2 packet with the id check on.
            cmd = RconUtils.normalizeCommand(cmd);
            callback.showFormattedMessage(StringResources.rcon_prefix, cmd);
            sendPacket(new RconPacket(2, cmd), true);
        }
    }

    public void reconnect() {
        disconnect();
        if(!callback.isOutputEmpty()) {
            callback.showMessage(StringResources.rcon_separator);
        }
        connect();
    }

    public void disconnect() {
        // Read before closing so the disconnected message appears only if a socket was actually
        // open; authentication is dropped either way.
        boolean connected = connection.isConnected();
        authenticated = false;
        callback.clearOutput();
        connection.disconnect();
        if(connected) {
            callback.showFormattedMessage(StringResources.rcon_disconnected);
        }
    }
}
