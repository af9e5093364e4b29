package juno.http.auth;

public interface Authorization {
    String generateAuthHeader() throws Exception;
}
