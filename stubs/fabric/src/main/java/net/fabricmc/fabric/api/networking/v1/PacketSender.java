// Stand-in for Fabric's PacketSender: a plain replacement so the parts can run here; not the real Fabric API.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
