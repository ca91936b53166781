/*
 * Holds one transaction token string with a getter and setter; it stays null until
 * setTransactionToken runs.
 */
package com.quabetro.izdorov.model.dto.token;

public class TransactionTokenTO {
    private String transactionToken;

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }
}
