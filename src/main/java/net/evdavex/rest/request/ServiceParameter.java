package net.evdavex.rest.request;

/**
 * One named value of a request. BODY values are posted as form fields.
 */
public class ServiceParameter {
    public enum ServiceType {
        BODY
    }

    final ServiceType type;
    final String name;
    final Object value;

    public ServiceParameter(ServiceType type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }
}
