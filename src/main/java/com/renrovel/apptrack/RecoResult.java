/*
 * Carries a recommendation request's inputs and, once filled, the per-product recommendation lists
 * with the server and result status flags.
 */
package com.renrovel.apptrack;

import java.util.ArrayList;
import java.util.List;

/** 推荐请求的参数与服务器返回的推荐结果 */
public class RecoResult {
    public String[] prodIds = null;
    public String recoType = "-";
    public int recoProdNum = 0;
    public String ozuid = "-";
    public int serverStatus = 0;
    public int recoStatus = 0;
    public List<RecoProduct> recoProdResultList = new ArrayList<RecoProduct>();
}
