/*
 * Data holder for a payment response made of a signature, a protocol version and a nested signed
 * message, all rendered together by toString.
 */
package com.zh.sdx.bean.googlepay;

public class GooglePayRespone {

    public String signature;
    public String protocolVersion;
    public SignedMessage signedMessage;

    @Override
    public String toString() {
        return "GooglePayRespone{" +
                "signature='" + signature + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", signedMessage=" + signedMessage +
                '}';
    }

    /**
     * Unlike the public outer fields, these have package access, so code outside this package sees
     * their values only through toString.
     */
    public static class SignedMessage {

        String encryptedMessage;
        String ephemeralPublicKey;
        String tag;

        @Override
        public String toString() {
            return "SignedMessage{" +
                    "encryptedMessage='" + encryptedMessage + '\'' +
                    ", ephemeralPublicKey='" + ephemeralPublicKey + '\'' +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }
}
