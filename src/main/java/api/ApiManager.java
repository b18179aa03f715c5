package api;

import java.util.HashMap;
import java.util.Map;

public class ApiManager {
    public final Map<Object, ApiConnection> connections = new HashMap<>();
}
