/*
 * Describes one PVR recording as Gson reads and writes it. Snake_case keys map to camelCase fields
 * through SerializedName, the other fields keep their own names, and display writes a fixed-layout
 * debug dump. The class serves both as the POST body for scheduling a recording and as the result
 * in the PVR replies.
 */
package com.lannelor.freebox;

import com.google.gson.annotations.SerializedName;
import com.lannelor.tools.ToolsLog;

/**
 * Its public fields let callers fill in a recording before passing it to pvrProgrammed.
 */
public class Precord {
    public ToolsLog log = new ToolsLog("Precord", ToolsLog.NIVEAU_DEBUG_VVV);
    // The type of the broadcast.
    @SerializedName("broadcast_type")
    public String broadcastType;
    @SerializedName("channel_quality")
    public String channelQuality;
    // The path of the media : I didn't find any description of this field
    public String path;
    // The media identifier
    public String media;
    // The channel identifier
    @SerializedName("channel_uuid")
    public String channelUuid;
    // The type of the recording channel
    @SerializedName("channel_type")
    public String channelType;
    // A record name
    public String name;
    /**
     * start and end are longs with no SerializedName, so they map to the JSON keys start and end.
     */
    public long start;
    public long end;

    public void display() {
        // Builds the whole dump in one StringBuilder, so it reaches the log as a single
        // verbose-level entry. Keys that Precord does not declare are printed with fixed values
        // (null, 0 or false), so the layout is the same for every recording.
        log.d(ToolsLog.NIVEAU_DEBUG_V, "display",
            new StringBuilder()
                    .append("\n--------------------------------------------------------------------------")
                .append("\nEnregistrement [").append((String) null).append("] : ")
                .append("\n--------------------------------------------------------------------------")
                .append("\nmedia : ").append(media)
                .append("\npath : ").append(path)
                .append("\nfilename : ").append((String) null)
                .append("\nbyte_size : ").append(0L)
                .append("\nhas_record_gen : ").append(false)
                .append("\nrecord_gen_id : ").append(0L)
                .append("\nconflict : ").append(false)
                .append("\nenabled : ").append(false)
                .append("\naltered : ").append(false)
                .append("\nstate : ").append((String)null)
                .append("\nerror : ").append((String)null)
                .append("\nchannel_uuid : ").append(channelUuid)
                .append("\nchannel_name : ").append((String)null)
                .append("\nchannel_quality : ").append(channelQuality)
                .append("\nchannel_type : ").append(channelType)
                .append("\nmedia : ").append(media)
                .append("\nname : ").append(name)
                .append("\nsubname : ").append((String)null)
                .append("\nbroadcast_type : ").append(broadcastType)
                .append("\nstart : ").append(start)
                .append("\nend : ").append(end)
                .append("\nlegacy_uri : ").append((String) null)
                .append("\nforce_channel_name : ").append((String) null)
                .append("\nsecure : ").append(false)
                .append("\n--------------------------------------------------------------------------")
                .toString()
        );
    }
}
