package model;

import java.util.HashMap;
import java.util.Map;

/**
 * An account service answer; a refusal carries its "reason".
 */
public class ServiceResponse {
    public Map<String, Object> data = new HashMap<>();
}
