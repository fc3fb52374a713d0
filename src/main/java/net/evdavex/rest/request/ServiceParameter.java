/*
 * PostTask reads name and value directly; the value is encoded through String.valueOf, so any
 * object type works.
 */
package net.evdavex.rest.request;

/**
 * One named value of a request, posted as a form field (BODY, the only type the app sends).
 */
public class ServiceParameter {
    public enum ServiceType {
        BODY
    }

    final String name;
    final Object value;

    public ServiceParameter(ServiceType type, String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
