/*
 * Stand-in for the account service (sign-in and billing are not rebuilt here). It answers unpaid:
 * nothing here ever sets a plan, and every activation code is refused with a reason.
 */
package com.pelnotro.jyandroid.ForegroundService;

final class AccountService {
    /** The signed-in account's plan; this stand-in never sets one. */
    private static ServiceClient.Plan plan;

    private AccountService() {}

    static ServiceClient.Plan plan() {
        return plan;
    }

    static void signOut() {
        plan = null;
    }

    /** Returns the refusal reason; null would mean the code was accepted. */
    static String activate(String code) {
        return code.isEmpty() ? "Kod boş." : "Geçersiz etkinleştirme kodu.";
    }
}
