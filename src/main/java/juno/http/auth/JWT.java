/*
 * Decodes the payload segment once at construction to learn the expiry; isExpired then compares
 * that value with the clock.
 */
package juno.http.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/** A JSON Web Token; expires at its "exp" claim (no claim: never). */
public class JWT extends Token
{
	public final long expiresAt;

	public JWT(String token)
	{
		super(token);
		String[] parts = token.split("\\.");
		if (parts.length < 2)
			throw new IllegalArgumentException("Not a JWT: " + token);
		// Invalid Base64url in the payload throws IllegalArgumentException from the decoder.
		String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		// exp is in seconds, so it is multiplied by 1000 to get millis; a missing exp gives 0,
		// which isExpired treats as never expiring.
		expiresAt = new JSONObject(payload).optLong("exp") * 1000L;
	}

	@Override
	public boolean isExpired()
	{
		return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
	}
}
