package juno.http.auth;

public interface TokenProvider {

    String getAccessToken() throws Exception;

    Token getAccessTokenObject() throws Exception;

    void setAccessToken(String accessTokenSt) throws Exception;

    String getRefreshToken() throws Exception;

    Token getRefreshTokenObject() throws Exception;

    void setRefreshToken(String refreshTokenSt) throws Exception;

    Token retrieveOrRefreshToken() throws Exception;

    void clearAuthTokens() throws Exception;

    boolean isLoggedIn();

}
