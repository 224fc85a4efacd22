/*
 * Bundles the user info and the forwarded post info of one repost as two nested objects; it has no
 * parser of its own.
 */
package com.elvalia.yiban.model;

/*
 uinfo	object	用户信息
 trans_twi_info	object	转第信息
*/
public class Forward extends Base {

    private ForwardUinfo uinfo;
    private ForwardTinfo trans_twi_info;

    public ForwardUinfo getUinfo() {
        return uinfo;
    }

    public void setUinfo(ForwardUinfo uinfo) {
        this.uinfo = uinfo;
    }

    public ForwardTinfo getTrans_twi_info() {
        return trans_twi_info;
    }

    public void setTrans_twi_info(ForwardTinfo trans_twi_info) {
        this.trans_twi_info = trans_twi_info;
    }
}
