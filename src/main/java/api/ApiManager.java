/*
 * Maps each connection key to the ApiConnection that ClientConnection reports failures to.
 */
package api;

import java.util.HashMap;
import java.util.Map;

public final class ApiManager {
    public final Map<Object, ApiConnection> connections = new HashMap<>();
}
