/*
 * Builds a ping URL as a query string and returns it. Each non-empty string argument adds a pair
 * under its own short key, and a fixed set of pairs is always written. Inventory, position,
 * playlist and channel extras are appended after the version pair. The finished URL is also
 * printed to standard output.
 */
package app.core;

import tv.brid.domain.Channel;

public class PingUrlBuilder {
    public static Boolean flag = Boolean.FALSE;
    public static final Boolean value2 = Boolean.TRUE;

    /**
     * Every String argument must be non-null, because each is tested with isEmpty or length;
     * values are appended as given, without URL encoding. Example: partnerId "7", every other
     * string empty, playlistId 0 and channel null give
     * ping.gif?p=7&b=o&pr=p&m=1&os=a&ap=1&apv=1.1.83-SHAPSHOT.
     */
    public String buildPingUrl(String partnerId, String ownerId, String playerId, String videoId, String actionType, String dim, String inventoryType, String adWaterfallPosition,
                               String position, String adType, String device, String visible, String adPosition, String adSourceId, String drmProtected, String adScheduleId, int playlistId, Channel channel)
            throws Exception {
        StringBuilder sb = new StringBuilder("https://stats-dev.videoplatform.example/ping.gif?");

        if(!partnerId.isEmpty()){
            sb.append("p").append("=").append(partnerId).append("&");
        }
        if(!playerId.isEmpty()){
            sb.append("pid").append("=").append(playerId).append("&");
        }
        if(!ownerId.isEmpty()){
            sb.append("ow").append("=").append(ownerId).append("&");
        }

        if(!videoId.isEmpty()){
            sb.append("id").append("=").append(videoId).append("&");
        }
        if(!dim.isEmpty()){
            sb.append("s").append("=").append(dim).append("&");
        }
        if(!actionType.isEmpty()){
            sb.append("e").append("=").append(actionType).append("&");
        }
        if(!adType.isEmpty()){
            sb.append("pub").append("=").append(adType).append("&");
        }
        sb.append("b").append("=").append("o").append("&");

        if(!device.isEmpty()){
            sb.append("dp").append("=").append(device).append("&");
        }
        if(!visible.isEmpty()){
            sb.append("iv").append("=").append(visible).append("&");
        }
        if(!adSourceId.isEmpty()){
            sb.append("as").append("=").append(adSourceId).append("&");
        }
        if(!adPosition.isEmpty()){
            sb.append("pp").append("=").append(adPosition).append("&");
        }
        if(!drmProtected.isEmpty()){
            sb.append("v").append("=").append(drmProtected).append("&");
        }
        if(!adScheduleId.isEmpty()){
            sb.append("sc").append("=").append(adScheduleId).append("&");
        }
        sb.append("pr").append("=").append("p").append("&");
        sb.append("m").append("=").append("1").append("&");
        sb.append("os").append("=").append("a").append("&");
        sb.append("ap").append("=").append("1").append("&");
        // This last fixed pair has no trailing ampersand, so each later extra begins with its own.
        sb.append("apv").append("=").append("1.1.83-SHAPSHOT");
        String url = sb.toString();

        // A non-empty inventoryType also writes par=i and the waterfall position; the position is
        // appended even when empty, which leaves wp= with no value.
        if(inventoryType.length() > 0){
            url += ("&at=" + inventoryType + "&par=i&wp=" + adWaterfallPosition);

        }
        if(position.length() > 0){
            url += "&v="+position;

        }
        // Zero means no playlist, so plid is left out.
        if(playlistId != 0){
            url += "&plid="+String.valueOf(playlistId);

        }
        if(channel != null) {
            url += "&ch="+ channel.getId();
        }
        System.out.println("---------------------- " + url);
        return url;
    }
}
