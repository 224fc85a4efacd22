/*
 * Bean for one drug record: getDetail binds a JSON object's gtin, name, spec, manu and price keys
 * to String fields through fastjson.
 */
package com.elvalia.yiban.model;

import com.alibaba.fastjson.JSON;

public class Medicine extends Base {

    private String gtin;
    private String name;
    private String spec;
    private String manu;
    /**
     * price is text, so no rounding or number parsing happens here, and callers that compute with
     * it must parse it themselves.
     */
    private String price;

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getManu() {
        return manu;
    }

    public void setManu(String manu) {
        this.manu = manu;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public static Medicine getDetail(String object) {
        // Exceptions that fastjson raises on bad input are not caught here.
        Medicine model = JSON.parseObject(object,Medicine.class);
        return model;
    }
}
