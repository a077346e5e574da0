/*
 * Holds one product's id and the ids of the products recommended for it.
 */
package com.renrovel.apptrack;

import java.util.ArrayList;
import java.util.List;

/** 某个商品的推荐商品列表 */
public class RecoProduct {
    public String prodId = null;
    public List<String> recoProdList = new ArrayList<String>();
}
