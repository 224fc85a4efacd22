/*
 * Bundles a list of Account entries with the Page that describes it; unlike its sibling list
 * classes it has no static parse helper.
 */
package com.elvalia.yiban.model;

import java.util.List;

public class AccountAll extends Base {

    private List<Account> list;
    private Page page;

    public List<Account> getList() {
        return list;
    }

    public void setList(List<Account> list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
