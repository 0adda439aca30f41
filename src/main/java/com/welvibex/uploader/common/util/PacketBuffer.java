/*
 * Collects numbered packets, each headed by an 8-byte index and payload length, and writeTo writes
 * their payloads in index order, skipping empty slots. Packet 0 only sets how many slots exist;
 * packet n fills slot n-1, and the vector grows when an index lies beyond it.
 */
package com.welvibex.uploader.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Continuous packet buffer which accumulates packet data
 * 
 */
public class PacketBuffer {

  private Vector packets;
  private boolean complete;
  private int receivedCount = 0;
  private int headerLength = 8; // packet index, data length

  public PacketBuffer() {
    packets = new Vector();
  }

  public void addPacket(byte[] buf, int offset, int length) {
    int packetIndex = ByteCodec.readInt(buf, offset);
    int totalLen = ByteCodec.readInt(buf, offset + 4);
    if (packetIndex == 0) {
      packets.setSize(totalLen); // size actually equals the number of
                                 // packets that follow
    } else {
      if (packetIndex > packets.size()) {
        packets.setSize(packetIndex);
      }
      byte[] data = new byte[length];
      System.arraycopy(buf, offset, data, 0, length);
      // Only the first copy of an index is counted, so with 3 slots, packets 1, 2, 2, 3 give
      // receivedCount 3 and a duplicate only replaces the data.
      if (packets.get(packetIndex - 1) == null) receivedCount++;
      packets.set(packetIndex - 1, data);
    }
  }

  public void writeTo(OutputStream output) throws IOException {
    for (int i = 0; i < packets.size(); i++) {
      byte[] data = (byte[]) packets.get(i);
      if (data != null) {
        int dataLen = ByteCodec.readInt(data, 4);
        output.write(data, headerLength, dataLen);
      }
    }
  }

  public boolean isIncomplete() {
    return receivedCount < packets.size();
  }


  public int getPacketCount() {
    return packets.size();
  }

}
