// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Negotiates without media: the offer is written from the streams added, a local host candidate on
 * loopback follows the local description, and ICE reports CONNECTED once the remote description is
 * set and a remote candidate added. Callbacks run on the caller's thread.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;

        public IceServer(String uri) {
            this.uri = uri;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public Boolean enableDtlsSrtp;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static int nextPort = 40000;

    public final RTCConfiguration configuration;
    public final List<MediaStream> localStreams = new ArrayList<>();
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    public SessionDescription localDescription, remoteDescription;
    public IceConnectionState iceConnectionState = IceConnectionState.NEW;
    public Integer minBitrateBps, currentBitrateBps, maxBitrateBps;
    public boolean disposed;
    private final Observer observer;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.configuration = configuration;
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return stream != null && localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (disposed) {
            sdpObserver.onCreateFailure("PeerConnection disposed");
            return;
        }
        boolean sendAudio = false, sendVideo = false;
        for (MediaStream stream : localStreams) {
            sendAudio |= !stream.audioTracks.isEmpty();
            sendVideo |= !stream.videoTracks.isEmpty();
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        if (sendAudio || constraints.isTrue("OfferToReceiveAudio")) {
            sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\n")
                    .append(sendAudio ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:111 opus/48000/2\r\na=rtcp-fb:111 transport-cc\r\n")
                    .append("a=fmtp:111 minptime=10;useinbandfec=1\r\na=rtpmap:103 ISAC/16000\r\n");
        }
        if (sendVideo || constraints.isTrue("OfferToReceiveVideo")) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96 100\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\n")
                    .append(sendVideo ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:96 VP8/90000\r\na=rtcp-fb:96 transport-cc\r\n")
                    .append("a=rtpmap:100 H264/90000\r\n")
                    .append("a=fmtp:100 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /**
     * Any description reports HAVE_LOCAL_OFFER here, even an answer, which in the library returns
     * signaling to STABLE; one loopback host candidate follows at once, with no gathering-state
     * callbacks.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
        String mid = sdp.description.contains("a=mid:audio") ? "audio" : "video";
        observer.onIceCandidate(new IceCandidate(mid, 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + nextPort++ + " typ host generation 0"));
    }

    /**
     * Any remote description reports STABLE here, where the library reports HAVE_REMOTE_OFFER for
     * a remote offer.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onSignalingChange(SignalingState.STABLE);
        checkConnected();
    }

    /**
     * Candidates are accepted and true is returned even before a remote description is set, where
     * the library returns false.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
        checkConnected();
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return remoteCandidates.removeAll(java.util.Arrays.asList(candidates));
    }

    private void checkConnected() {
        if (remoteDescription != null && !remoteCandidates.isEmpty() && iceConnectionState == IceConnectionState.NEW) {
            iceConnectionState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(iceConnectionState);
        }
    }

    /** One ssrc report per local track; no media flows, so its counters stay 0. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // The track argument is ignored: every local track gets a report, whereas the library
        // limits the stats to a track when one is given.
        List<StatsReport> reports = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack t : tracks) {
                String media = t instanceof AudioTrack ? "audio" : "video";
                reports.add(new StatsReport("ssrc_" + System.identityHashCode(t) + "_send", "ssrc", System.currentTimeMillis(),
                        new StatsReport.Value[] {new StatsReport.Value("mediaType", media), new StatsReport.Value("googTrackId", t.id),
                                new StatsReport.Value("packetsSent", "0"), new StatsReport.Value("packetsLost", "0"),
                                new StatsReport.Value("bytesSent", "0")}));
            }
        }
        statsObserver.onComplete(reports.toArray(new StatsReport[0]));
        return true;
    }

    public boolean setBitrate(Integer min, Integer current, Integer max) {
        minBitrateBps = min;
        currentBitrateBps = current;
        maxBitrateBps = max;
        return true;
    }

    public void dispose() {
        disposed = true;
        iceConnectionState = IceConnectionState.CLOSED;
        localStreams.clear();
    }
}
