/*
 * Holds the channel configuration that parseData reads from JSON text, and exposes it through
 * getters. parseData needs the keys channelName, protocol, packageCodes, packageId and a params
 * object; if one is missing, org.json throws JSONException, and fields assigned before it keep
 * their new values. An optional subChannelInfo adds a name and further params to the same map.
 */
package com.tortanix.channel.framework;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfo {
    private String m_ChannelName;
    private String m_ProtocolName;
    private String m_PackageCodes;
    private String m_PackageId;
    private String m_SubChannelName;
    private Map<String, String> m_Params=new HashMap<String, String>();


    public String getProtocolName() {
        return m_ProtocolName;
    }

    public String getPackageCodes() {
        return m_PackageCodes;
    }

    public String getPackageId() {
        return m_PackageId;
    }

    public Map<String, String> getParams() {
        return m_Params;
    }

    public String getSubChannelName(){
        return m_SubChannelName;
    }

    public String getChannelName(){
        return m_ChannelName;
    }
    /**
     * An existing key's value is replaced, so the last write for a key wins.
     */
    public void setParam(String key, String value) {
        if (m_Params.containsKey(key))
            m_Params.remove(key);
        m_Params.put(key, value);
    }

    /**
     * Returns null for an absent key, and also for a key stored with a null value.
     */
    public String getParam(String parm){
        if(m_Params.containsKey(parm))
            return m_Params.get(parm);
        return  null;
    }
    public void parseData(String infoData) throws JSONException {
        JSONObject jobj = new JSONObject(infoData);
        m_ChannelName=jobj.getString("channelName");
        m_ProtocolName = jobj.getString("protocol");
        m_PackageCodes = jobj.getString("packageCodes");
        m_PackageId = jobj.getString("packageId");
        JSONObject jParams = jobj.getJSONObject("params");
        JSONArray names = jParams.names();
        // An empty params object has no names, so names() is null and the loop is skipped.
        if(names!=null)
        for(int i=0; i<jParams.names().length(); i++) {
            String key = jParams.names().getString(i);
            String value = jParams.getString(key);
            setParam(key,value);
        }
        if(jobj.has("subChannelInfo")){
            JSONObject jsubChannelInfo=jobj.getJSONObject("subChannelInfo");
            m_SubChannelName=jsubChannelInfo.getString("name");
            // Sub-channel params go into the same map after the main ones, so a shared key takes
            // the sub-channel value: params {"a":"1"} with sub-channel params {"a":"2"} leaves
            // getParam("a") as "2".
            jParams= jsubChannelInfo.getJSONObject("params");
            if(jParams.names()!=null)
            for(int i=0; i<jParams.names().length(); i++) {
                String key = jParams.names().getString(i);
                String value = jParams.getString(key);
                setParam(key,value);
            }
        }
    }
}
