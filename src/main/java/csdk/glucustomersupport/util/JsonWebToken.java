/*
 * Builds a compact JWT with an HS256 header and an issued-at time of now. The externalId and email
 * claims are added only when non-empty, and the token is signed with the secret's bytes in the
 * platform default charset.
 */
package csdk.glucustomersupport.util;

import android.text.TextUtils;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;

public class JsonWebToken {
    public static String Create(String userID, String email, String secret) throws Exception {
        JwtBuilder builder = Jwts.builder()
                .setHeaderParam("alg", "HS256")
                .setHeaderParam("typ", "JWT");

        // User Identification
        builder.setIssuedAt(new Date());
        if (!TextUtils.isEmpty(userID)) {
            builder.claim("externalId", userID);
        }

        if (!TextUtils.isEmpty(email)) {
            builder.claim("email", email);
        }

        // A null secret fails here with NullPointerException before signing.
        return builder
                .signWith(SignatureAlgorithm.HS256, secret.getBytes())
                .compact();
    }
}
