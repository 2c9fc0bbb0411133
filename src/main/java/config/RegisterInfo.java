/*
 * Plain holder for a user's numeric id and token, both 0 until assigned.
 */
package config;

/**
 * A registered user's id and token, sent in the VPN config.
 */
public class RegisterInfo {
    public long userId;
    public long userToken;
}
