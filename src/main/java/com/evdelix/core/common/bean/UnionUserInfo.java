/*
 * Holds the signed-in user's id, account, real-name type and session id as plain fields, each with
 * a getter and a setter and no checks.
 */
package com.evdelix.core.common.bean;

/**
 * The signed-in user as the SDK reports it.
 */
public class UnionUserInfo {
    private String union_user_id;
    private String union_user_account;
    /**
     * As an int it reads 0 until it is set; the code gives no meaning to any value.
     */
    private int union_realname_type;
    private String session_id;

    public String getUnion_user_id() {
        return union_user_id;
    }

    public void setUnion_user_id(String union_user_id) {
        this.union_user_id = union_user_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public void setUnion_user_account(String union_user_account) {
        this.union_user_account = union_user_account;
    }

    public int getUnion_realname_type() {
        return union_realname_type;
    }

    public void setUnion_realname_type(int union_realname_type) {
        this.union_realname_type = union_realname_type;
    }

    public String getSession_id() {
        return session_id;
    }

    /**
     * Each call replaces the value outright; nothing here clears or expires it.
     */
    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
