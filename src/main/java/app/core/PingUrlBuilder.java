package app.core;

import tv.brid.domain.Channel;

public class PingUrlBuilder {
    public static Boolean flag = Boolean.FALSE;
    public static final Boolean value2 = Boolean.TRUE;

    public String buildPingUrl(String t, String page, String ph, String id, String p, String s, String at, String wp,
                               String source, String pub, String subs, String w, String version, String pageURL, String WPPageURL, String si, int i, Channel channel)
            throws Exception {
        StringBuilder sb = new StringBuilder("https://stats-dev.videoplatform.example/ping.gif?");

        if(!t.isEmpty()){
            sb.append("p").append("=").append(t).append("&");
        }
        if(!ph.isEmpty()){
            sb.append("pid").append("=").append(ph).append("&");
        }
        if(!page.isEmpty()){
            sb.append("ow").append("=").append(page).append("&");
        }

        if(!id.isEmpty()){
            sb.append("id").append("=").append(id).append("&");
        }
        if(!s.isEmpty()){
            sb.append("s").append("=").append(s).append("&");
        }
        if(!p.isEmpty()){
            sb.append("e").append("=").append(p).append("&");
        }
        if(!pub.isEmpty()){
            sb.append("pub").append("=").append(pub).append("&");
        }
        sb.append("b").append("=").append("o").append("&");

        if(!subs.isEmpty()){
            sb.append("dp").append("=").append(subs).append("&");
        }
        if(!w.isEmpty()){
            sb.append("iv").append("=").append(w).append("&");
        }
        if(!pageURL.isEmpty()){
            sb.append("as").append("=").append(pageURL).append("&");
        }
        if(!version.isEmpty()){
            sb.append("pp").append("=").append(version).append("&");
        }
        if(!WPPageURL.isEmpty()){
            sb.append("v").append("=").append(WPPageURL).append("&");
        }
        if(!si.isEmpty()){
            sb.append("sc").append("=").append(si).append("&");
        }
        sb.append("pr").append("=").append("p").append("&");
        sb.append("m").append("=").append("1").append("&");
        sb.append("os").append("=").append("a").append("&");
        sb.append("ap").append("=").append("1").append("&");
        sb.append("apv").append("=").append("1.1.83-SHAPSHOT");
        String url = sb.toString();

        if(at.length() > 0){
            url += ("&at=" + at + "&par=i&wp=" + wp);

        }
        if(source.length() > 0){
            url += "&v="+source;

        }
        if(i != 0){
            url += "&plid="+String.valueOf(i);

        }
        if(channel != null) {
            url += "&ch="+ channel.getId();
        }
        System.out.println("---------------------- " + url);
        return url;
    }
}
