/* Stand-in for libezwatch, the SDK's media engine and its streaming server, which cannot be had here.
 * It serves every JNA function of com.oblatix.videotalk.JNAApi that the SDK calls (JNA binds a function only when
 * it is called) and every JNI function of NativeAPI on one handle, as a small in-process room server and relay:
 * each talk, meeting or P2P handle is a client of a room
 * (by room id; P2P clients meet through the punch info they exchange). Messages go to the Java handlers from
 * the library's own thread, in the order they were posted; what a client sends (custom messages, transfer data,
 * audio and video frames, the share state) reaches the other clients of its room. Nothing is encoded, decoded
 * or drawn. The payload structs keep the field order of the Java JNA Structures in com.oblatix.videotalk.jna. */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/evp.h>
#include <openssl/ec.h>
#include <openssl/obj_mac.h>

typedef int (*msg_cb)(int type, int msg, void *data, int len, long long user, int clientId);
typedef void (*log_cb)(const char *buf, int len, long long user);
typedef void (*pcm_cb)(void *data, int len);
typedef void (*disp_cb)(int clientId, int len, long long user);

/* ---- structs shared with Java (field order of the JNA Structures) ---- */
typedef struct { /* JNAApi.EZ_TALK_PARAM */
    int m_iCltRole, m_iStreamType, m_szIsNpq, m_iCltType, m_iOtherCltType, m_iAuthType, m_iStsPort, m_iReason,
        m_iRoomId, m_iMaxBitrate, m_iMinBitrate, m_iType, m_iVideo, m_iAudio, m_iChanel, m_iDevStreamType,
        m_iClientId;
    char m_szSelfId[33], m_szOterId[33], m_szAuthToken[513], m_szStsAddr[65], m_szExtensionParas[513],
        m_szFilePath[513], m_szVcAddr[65];
    int m_iVcPort;
} talk_param;

typedef struct { /* jna.BavClientStructureConfluenceParam */
    signed char m_iCltType;
    char m_szAppId[257], m_szUserRoomId[257];
    int m_iAuthType, m_iRoomId, m_uClientId;
    char m_szPassword[513], m_szCustomId[257], m_szStsAddr[65];
    short m_iStsPort;
    char m_szVcAddr[65];
    short m_iVcPort;
    char m_szExtensionParas[513], m_szAdaptParas[513], m_szAudioFilePath[513], m_szVideoFilePath[513];
    int m_audioType, m_iPublicKeyVersion;
    char m_szPublicKey[129];
    signed char m_iSupportHEVC;
} meeting_param;

typedef struct { /* jna.StructureRtcP2PParam */
    int m_iCltType, m_iRoomId, m_uClientId;
    char m_szPassword[513], m_szCustomId[257], m_szExtensionParas[513], m_szFilePath[513], m_szSecretKey[41];
} p2p_param;

typedef struct { /* jna.BavClientSpeedTestParams */
    short m_iStsPort;
    char m_szStsAddr[65], m_szPassword[513];
    int m_expectedUpBandwidth, m_expectedDownBandwidth, m_testInterval, m_iPublicKeyVersion;
    char m_szPublicKey[129], m_szExtensionParas[513];
} speed_param;

typedef struct { /* JNAApi.BavJoinInfo = jna.BavClientJoinInfo */
    int m_uRoomId, m_uClientId;
    char m_sCustomId[256], m_szUserName[64];
    short m_sJoinType;
    int m_uShareClientId;
    char m_strAvatarUrl[512];
    signed char m_iCltType;
} join_info;

typedef struct { int iRoomId; } status_param;                          /* BavClientEZTalkStatusParam */
typedef struct { int width, height; } video_size;                      /* BavClientVideoTalkVideoSize */
typedef struct { int m_uClientId; short m_sAvailable; } available;      /* BavClient{Audio,Video,Share}Available */
typedef struct { int m_iType; short m_sResult; } screen_share;          /* BavClientScreenShare */
typedef struct { short m_sReason; } move_out;                           /* BavClientMoveOut */
typedef struct { char m_szStreamAddr[65]; } room_info;                  /* BavClientRoomInfo */
typedef struct { int uClientId; char szMsg[1024]; int uMsgSize; } custom_msg; /* BavClientSBavCustomMsg */
typedef struct { char *m_strContent; int iLength; } transparent;       /* BavClientTransparent */
#define MAX_CLIENTS 16
typedef struct { int m_uClientId[MAX_CLIENTS]; signed char m_sVolume[MAX_CLIENTS]; int m_uClientNum, m_uTotal; } volume_list;
typedef struct { int success, quality, upLostRate, downLostRate, rtt, availableUpBandwidth, availableDownBandwidth,
    stsConnect; } speed_result;                                         /* BavClientSpeedTestResult */

/* ---- clients and rooms ---- */
enum { TALK, MEETING };
enum { EV_MSG, EV_LOG, EV_PCM, EV_DISPLAY };

typedef struct client {
    struct client *next;
    int kind, room, roomId, clientId, in_room, started, cltType;
    char customId[256], ip[64];
    msg_cb msg; log_cb log; pcm_cb pcm; disp_cb disp;
    int muted, sharing, video, room_sound, vol_interval, level;
    long long last_vol;
    int quiet[MAX_CLIENTS], nquiet;  /* clients whose audio this one does not take (mute / unsubscribe) */
    int manual_audio;                /* entered with bav config 7 = 1: takes only the audio it subscribes */
    int seen[MAX_CLIENTS], nseen;    /* clients whose first video frame was shown */
    long long rx_audio, rx_video;
    FILE *rec; int rec_from;
    int token, peer_token;
    float last_scale;
} client;

typedef struct event {
    struct event *next;
    client *to;
    int kind, type, code, len, clientId;
    void *data;
    int ptr_at; /* offset of a pointer in data that must point at data + sizeof(transparent), or -1 */
} event;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static client *g_clients;
static event *g_head, *g_tail;
static int g_next_room = 1000, g_next_client = 1, g_next_token = 1;
static int g_log_enable = 1, g_log_level = 2, g_net_type, g_hard_decode, g_sdk_version, g_quality_ms;
static int g_bav_config[32];
static unsigned char g_ecdh_pub[133], g_ecdh_priv[66];
static int g_ecdh_pub_len, g_ecdh_priv_len;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

static void *dispatch_loop(void *arg) {
    (void)arg;
    for (;;) {
        pthread_mutex_lock(&g_lock);
        while (!g_head) pthread_cond_wait(&g_cond, &g_lock);
        event *e = g_head;
        g_head = e->next;
        if (!g_head) g_tail = NULL;
        msg_cb m = e->to->msg; log_cb l = e->to->log; pcm_cb p = e->to->pcm; disp_cb d = e->to->disp;
        pthread_mutex_unlock(&g_lock);
        if (e->ptr_at >= 0) *(char **)((char *)e->data + e->ptr_at) = (char *)e->data + sizeof(transparent);
        if (e->kind == EV_MSG && m) m(e->type, e->code, e->data, e->len, 0, e->clientId);
        else if (e->kind == EV_LOG && l) l(e->data, e->len, 0);
        else if (e->kind == EV_PCM && p) p(e->data, e->len);
        else if (e->kind == EV_DISPLAY && d) d(e->clientId, e->len, 0);
        free(e->data);
        free(e);
    }
    return NULL;
}

static void start_thread(void) {
    pthread_t t;
    pthread_create(&t, NULL, dispatch_loop, NULL);
    pthread_detach(t);
}

/* All below run with g_lock held. */
static client *find(long long h) {
    for (client *c = g_clients; c; c = c->next)
        if ((long long)(intptr_t)c == h) return c;
    return NULL;
}

static void post(client *to, int kind, int type, int code, const void *data, int size, int len, int clientId) {
    event *e = calloc(1, sizeof(event));
    e->to = to; e->kind = kind; e->type = type; e->code = code; e->len = len; e->clientId = clientId;
    e->ptr_at = -1;
    if (data) { e->data = malloc(size); memcpy(e->data, data, size); }
    if (g_tail) g_tail->next = e; else g_head = e;
    g_tail = e;
    pthread_cond_signal(&g_cond);
}

static void msg(client *to, int type, int code, const void *data, int size, int clientId) {
    post(to, EV_MSG, type, code, data, size, size, clientId);
}

static void logf_(client *to, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    if (!g_log_enable) return;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    for (client *c = g_clients; c; c = c->next)
        if (c->log && (!to || c == to)) post(c, EV_LOG, 0, 0, buf, strlen(buf) + 1, strlen(buf), 0);
}

static int has(const int *ids, int n, int id) {
    for (int i = 0; i < n; i++) if (ids[i] == id) return 1;
    return 0;
}

static void set_id(int *ids, int *n, int id, int on) {
    for (int i = 0; i < *n; i++)
        if (ids[i] == id) { if (!on) ids[i] = ids[--*n]; return; }
    if (on && *n < MAX_CLIENTS) ids[(*n)++] = id;
}

#define EACH_OTHER(c, o) for (client *o = g_clients; o; o = o->next) if (o != c && o->in_room && o->room == c->room)

static int room_exists(int room) {
    for (client *c = g_clients; c; c = c->next) if (c->in_room && c->room == room) return 1;
    return 0;
}

static join_info info_of(client *c) {
    join_info j;
    memset(&j, 0, sizeof j);
    j.m_uRoomId = c->roomId; j.m_uClientId = c->clientId; j.m_iCltType = (signed char)c->cltType;
    strncpy(j.m_sCustomId, c->customId, sizeof j.m_sCustomId - 1);
    return j;
}

/* c enters the room set in c->room: both sides learn of each other, and c learns what the others publish
 * (audio, video, share) through the messages of a live change. */
static void enter(client *c) {
    c->in_room = 1;
    EACH_OTHER(c, o) {
        join_info a = info_of(o), b = info_of(c);
        available on = {o->clientId, 1};
        msg(c, 0, 4, &a, sizeof a, o->clientId);
        if (!o->muted) msg(c, 0, 11, &on, sizeof on, o->clientId);
        if (o->video) msg(c, 0, 12, &on, sizeof on, o->clientId);
        if (o->sharing) msg(c, 0, 13, &on, sizeof on, o->clientId);
        msg(o, 0, 4, &b, sizeof b, c->clientId);
    }
    logf_(c, "client %d entered room %d", c->clientId, c->roomId);
}

static void leave(client *c, int reason) {
    if (!c->in_room) return;
    EACH_OTHER(c, o) {
        msg(o, 0, 5, NULL, 0, c->clientId);
        if (o->kind == TALK) msg(o, 1, 50010, NULL, 0, c->clientId);
    }
    c->in_room = 0;
    c->sharing = c->video = 0;
    if (c->rec) { fclose(c->rec); c->rec = NULL; }
    logf_(c, "client %d left room %d, reason %d", c->clientId, c->roomId, reason);
}

static client *new_client(int kind, msg_cb m, log_cb l) {
    pthread_once(&g_once, start_thread);
    client *c = calloc(1, sizeof(client));
    c->kind = kind; c->msg = m; c->log = l; c->room_sound = 1; c->last_scale = 1.0f;
    c->token = g_next_token++;
    c->next = g_clients;
    g_clients = c;
    return c;
}

/* Width and height from an H.264 SPS in an Annex-B frame, or 0 when it holds none. */
typedef struct { const unsigned char *p; int n, bit; } bits;
static unsigned rd(bits *b, int k) {
    unsigned v = 0;
    while (k--) { int i = b->bit >> 3; v = v << 1 | (i < b->n ? (b->p[i] >> (7 - (b->bit & 7))) & 1 : 0); b->bit++; }
    return v;
}
static unsigned ue(bits *b) { int z = 0; while (!rd(b, 1) && z < 32) z++; return (1u << z) - 1 + rd(b, z); }
static int se(bits *b) { unsigned v = ue(b); return v & 1 ? (int)(v + 1) / 2 : -(int)(v / 2); }

static void sps_size(const unsigned char *d, int n, int *w, int *h) {
    *w = *h = 0;
    for (int i = 0; i + 4 < n; i++) {
        if (d[i] || d[i + 1] || d[i + 2] != 1 || (d[i + 3] & 0x1f) != 7) continue;
        bits b = {d + i + 4, n - i - 4, 0};
        unsigned profile = rd(&b, 8), chroma = 1;
        rd(&b, 16); ue(&b);
        if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
            || profile == 86 || profile == 118 || profile == 128) {
            if ((chroma = ue(&b)) == 3) rd(&b, 1);
            ue(&b); ue(&b); rd(&b, 1);
            if (rd(&b, 1))
                for (int k = 0; k < (chroma == 3 ? 12 : 8); k++)
                    if (rd(&b, 1)) for (int j = 0, last = 8, next = 8; j < (k < 6 ? 16 : 64) && next; j++) {
                        next = (last + se(&b) + 256) % 256; if (next) last = next;
                    }
        }
        ue(&b);
        unsigned poc = ue(&b);
        if (poc == 0) ue(&b);
        else if (poc == 1) { rd(&b, 1); se(&b); se(&b); for (unsigned k = ue(&b); k; k--) se(&b); }
        ue(&b); rd(&b, 1);
        unsigned mbw = ue(&b) + 1, mbh = ue(&b) + 1, frame_only = rd(&b, 1);
        if (!frame_only) rd(&b, 1);
        rd(&b, 1);
        unsigned l = 0, r = 0, t = 0, bt = 0;
        if (rd(&b, 1)) { l = ue(&b); r = ue(&b); t = ue(&b); bt = ue(&b); }
        *w = mbw * 16 - 2 * (l + r);
        *h = (2 - frame_only) * mbh * 16 - 2 * (2 - frame_only) * (t + bt);
        return;
    }
}

static int audio_level(const unsigned char *d, int n) {
    double sum = 0;
    int k = n / 2;
    if (k <= 0) return 0;
    for (int i = 0; i < k; i++) { short s = (short)(d[2 * i] | d[2 * i + 1] << 8); sum += (double)s * s; }
    double db = 20 * log10(sqrt(sum / k) / 32768.0 + 1e-9);
    return db <= -90 ? 0 : (int)((db + 90) * 100 / 90);
}

/* Audio (type 2) or video frames from c reach the other clients of its room. */
static void relay(client *c, const unsigned char *d, int n, int video, int type) {
    if (!c->in_room || n <= 0) return;
    if (!video) { c->level = audio_level(d, n); if (c->muted) return; }
    EACH_OTHER(c, o) {
        int from = type == 7 ? 0 : c->clientId;
        if (o->rec && o->rec_from == c->clientId) fwrite(d, 1, n, o->rec);
        if (video) {
            o->rx_video += n;
            if (!has(o->seen, o->nseen, from)) {
                video_size s;
                sps_size(d, n, &s.width, &s.height);
                if (s.width > 0) { set_id(o->seen, &o->nseen, from, 1); msg(o, 0, 1003, &s, sizeof s, from); }
            }
            if (o->disp) post(o, EV_DISPLAY, 0, 0, NULL, 0, n, from);
            continue;
        }
        if (has(o->quiet, o->nquiet, c->clientId) || !o->room_sound) continue;
        o->rx_audio += n;
        if (o->pcm) post(o, EV_PCM, 0, 0, d, n, n, c->clientId);
        if (o->vol_interval > 0 && now_ms() - o->last_vol >= o->vol_interval) {
            volume_list v;
            memset(&v, 0, sizeof v);
            o->last_vol = now_ms();
            EACH_OTHER(o, m) if (v.m_uClientNum < MAX_CLIENTS) {
                v.m_uClientId[v.m_uClientNum] = m->clientId;
                v.m_sVolume[v.m_uClientNum++] = (signed char)m->level;
            }
            v.m_uTotal = v.m_uClientNum;
            msg(o, 0, 23, &v, sizeof v, 0);
        }
    }
}

/* Custom messages (custom = 1) and transfer data from c reach the other clients of its room. */
static int send_data(client *c, const char *d, int n, int custom) {
    if (!c->in_room) return -1;
    EACH_OTHER(c, o) {
        if (o->kind == TALK) {
            char *s = calloc(1, n + 1);
            memcpy(s, d, n);
            msg(o, 0, 6, s, n + 1, c->clientId);
            free(s);
        } else if (custom) {
            custom_msg m;
            memset(&m, 0, sizeof m);
            m.uClientId = c->clientId;
            m.uMsgSize = n < (int)sizeof m.szMsg ? n : (int)sizeof m.szMsg;
            memcpy(m.szMsg, d, m.uMsgSize);
            msg(o, 0, 29, &m, sizeof m, c->clientId);
        } else {
            char *buf = calloc(1, sizeof(transparent) + n + 1);
            ((transparent *)buf)->iLength = n;
            memcpy(buf + sizeof(transparent), d, n);
            msg(o, 0, 33, buf, sizeof(transparent) + n + 1, c->clientId);
            g_tail->ptr_at = 0;
            free(buf);
        }
    }
    return 0;
}

#define LOCKED(h, fail) client *c; pthread_mutex_lock(&g_lock); if (!(c = find(h))) { pthread_mutex_unlock(&g_lock); return fail; }
#define UNLOCK pthread_mutex_unlock(&g_lock)

/* ---- JNA: talk ---- */
long long ez_talk_create(talk_param *p, msg_cb m, log_cb l) {
    pthread_mutex_lock(&g_lock);
    client *c = new_client(TALK, m, l);
    c->clientId = p->m_iClientId ? p->m_iClientId : g_next_client++;
    c->roomId = c->room = p->m_iRoomId;
    c->cltType = p->m_iCltType;
    memcpy(c->customId, p->m_szSelfId, sizeof p->m_szSelfId);
    logf_(c, "ez_talk_create client %d room %d other %s", c->clientId, c->roomId, p->m_szOterId);
    UNLOCK;
    return (long long)(intptr_t)c;
}

/* Room 0 creates a room; another id joins that room, if it exists. */
int ez_talk_start(long long h) {
    LOCKED(h, -1)
    if (c->roomId == 0) {
        c->roomId = c->room = g_next_room++;
        msg(c, 0, 3, NULL, 0, c->clientId);
    } else if (!room_exists(c->room)) {
        msg(c, 1, 50011, NULL, 0, c->clientId);
        UNLOCK;
        return -1;
    }
    msg(c, 0, 1, NULL, 0, c->clientId);
    enter(c);
    UNLOCK;
    return 0;
}

void ez_talk_stop(long long h, int reason) { LOCKED(h, ) leave(c, reason); UNLOCK; }

void ez_talk_destroy(long long h) {
    LOCKED(h, )
    leave(c, 0);
    for (client **p = &g_clients; *p; p = &(*p)->next) if (*p == c) { *p = c->next; break; }
    event *prev = NULL;
    for (event *e = g_head, *nx; e; e = nx) {
        nx = e->next;
        if (e->to != c) { prev = e; continue; }
        if (prev) prev->next = nx; else g_head = nx;
        if (g_tail == e) g_tail = prev;
        free(e->data);
        free(e);
    }
    free(c);
    UNLOCK;
}

status_param ez_talk_getStatusParam(long long h) {
    status_param s = {0};
    LOCKED(h, s)
    s.iRoomId = c->roomId;
    UNLOCK;
    return s;
}

void ez_talk_setSoundMode(long long h, int mode, int session) {
    LOCKED(h, ) logf_(c, "sound mode %d, audio session %d", mode, session); UNLOCK;
}

void ez_talk_mute(long long h, int mute, int clientId) {
    LOCKED(h, )
    mute = mute != 0; /* JNA passes true as -1 */
    set_id(c->quiet, &c->nquiet, clientId, mute);
    logf_(c, "mute client %d: %d", clientId, mute);
    UNLOCK;
}

int ez_talk_startRecordingRemote(long long h, const char *path, int clientId) {
    LOCKED(h, 0)
    if (c->rec) fclose(c->rec);
    c->rec = fopen(path, "wb");
    c->rec_from = clientId;
    int ok = c->rec != NULL;
    UNLOCK;
    return ok;
}

int ez_talk_stopRecordingRemote(long long h, int clientId) {
    LOCKED(h, 0)
    int ok = c->rec != NULL && c->rec_from == clientId;
    if (ok) { fclose(c->rec); c->rec = NULL; }
    UNLOCK;
    return ok;
}

/* transport 1: start sharing, 0: stop, 3: stop the share of the other client that shares. */
void ez_talk_shareScreen(long long h, const char *name, int transport) {
    LOCKED(h, )
    client *who = c;
    if (transport == 3) {
        who = NULL;
        EACH_OTHER(c, o) if (o->sharing) who = o;
        if (who) { screen_share s = {3, 1}; msg(who, 0, 17, &s, sizeof s, who->clientId); }
    } else if (transport == 1) {
        screen_share s = {1, (short)c->in_room};
        msg(c, 0, 17, &s, sizeof s, c->clientId);
        if (!c->in_room) who = NULL;
    }
    if (who) {
        who->sharing = transport == 1;
        available a = {who->clientId, (short)who->sharing};
        EACH_OTHER(who, o) msg(o, 0, 13, &a, sizeof a, who->clientId);
        logf_(c, "share '%s' of client %d: %d", name ? name : "", who->clientId, who->sharing);
    }
    UNLOCK;
}

void ez_talk_refreshWindow(long long h, int clientId) {
    LOCKED(h, )
    set_id(c->seen, &c->nseen, clientId, 0); /* the next frame of that client is shown as a first frame */
    logf_(c, "refresh window of client %d", clientId);
    UNLOCK;
}

void ez_talk_setHardDecode(int on) { g_hard_decode = on; }
void ez_talk_setHardDecodeForPlayer(long long h, int clientId, int on) {
    LOCKED(h, ) logf_(c, "hard decode for client %d: %d", clientId, on); UNLOCK;
}

void ez_talk_setLogPrintEnable(int enable) { pthread_mutex_lock(&g_lock); g_log_enable = enable; UNLOCK; }
int initPlayerSDKLog(int level) { g_log_level = level; return 0; }
void ez_set_bavLogLevel(int level) {
    pthread_mutex_lock(&g_lock); g_log_level = level; logf_(NULL, "bav log level %d", level); UNLOCK;
}

int ez_set_bav_config(int name, int value) {
    if (name < 0 || name >= 32) return -1;
    pthread_mutex_lock(&g_lock);
    g_bav_config[name] = value;
    logf_(NULL, "bav config %d = %d", name, value);
    UNLOCK;
    return 0;
}

void set_network_change(int type) {
    pthread_mutex_lock(&g_lock);
    g_net_type = type;
    logf_(NULL, "network changed to %d", type);
    UNLOCK;
}

void ez_set_qualityInterval(int ms) {
    pthread_mutex_lock(&g_lock); g_quality_ms = ms; logf_(NULL, "quality interval %d ms", ms); UNLOCK;
}
void ez_meeting_check_hard_condition(int codec) { (void)codec; }

/* The arguments as the SDK passes them (JNAApi names them otherwise). */
int ez_talk_setDisplayRegion(long long h, int left, int top, int right, int bottom, int clientId, int win) {
    LOCKED(h, -1)
    logf_(c, "display region of client %d in window %d: %d,%d,%d,%d", clientId, win, left, top, right, bottom);
    UNLOCK; return 0;
}

int ez_talk_zoom_scale(long long h, int clientId, int win, float scale, float cx, float cy, int x, int y) {
    LOCKED(h, -1) c->last_scale = scale; UNLOCK; return 0;
}
int ez_talk_zoom_move(long long h, int clientId, int win, float dx, float dy, int x, int y) {
    LOCKED(h, -1) UNLOCK; return 0;
}
float ez_get_last_scale(long long h, int clientId, int win) { LOCKED(h, 1.0f) float s = c->last_scale; UNLOCK; return s; }

void ez_set_play_agc_enable(long long h, int on) { }
void ez_set_play_anr_enable(long long h, int on) { }

/* iAct 1: summary of what c received from one client; 2: every client it receives. */
int ez_get_bav_TransApi(long long h, int act, const char *send, char **recv, int *len) {
    LOCKED(h, -1)
    char *out = malloc(4096);
    int n = 0;
    if (act == 1) {
        n = snprintf(out, 4096, "{\"videoRenderFrozenRate\":0,\"videoFrozenRate\":0,\"videoAverageDelay\":0}");
    } else {
        n = snprintf(out, 4096, "{\"code\":0,\"list\":[");
        int first = 1;
        EACH_OTHER(c, o) if (n < 3900) {
            n += snprintf(out + n, 4096 - n, "%s{\"clientId\":%d,\"streamType\":1}", first ? "" : ",", o->clientId);
            first = 0;
        }
        n += snprintf(out + n, 4096 - n, "]}");
    }
    *recv = out;
    *len = n;
    UNLOCK;
    return 0;
}

void ez_free_bav_TransBuf(long long h, char *buf) { free(buf); }

/* ---- JNA: meeting (also the P2P handle) ---- */
long long ez_meeting_create(msg_cb m, log_cb l) {
    pthread_mutex_lock(&g_lock);
    client *c = new_client(MEETING, m, l);
    UNLOCK;
    return (long long)(intptr_t)c;
}

/* Before any PCM, a meeting client's PCM callback gets the 40-byte format header that starts with 'IMKH'
 * (P2P rooms are negative and get none). */
static void pcm_header(client *c) {
    char head[40] = {'I', 'M', 'K', 'H'};
    if (c->kind == MEETING && c->pcm && c->in_room && c->room > 0)
        post(c, EV_PCM, 0, 0, head, sizeof head, sizeof head, 0);
}

/* Enters room m_iRoomId, creating it when nobody is in it (0: a new id). */
int ez_meeting_enter(long long h, meeting_param *p) {
    LOCKED(h, -1)
    c->clientId = p->m_uClientId ? p->m_uClientId : g_next_client++;
    c->roomId = c->room = p->m_iRoomId ? p->m_iRoomId : g_next_room++;
    c->cltType = p->m_iCltType;
    c->muted = 1; /* no audio is published until the client unmutes (syncMuteStat) */
    memcpy(c->customId, p->m_szCustomId, sizeof c->customId - 1);
    if (!room_exists(c->room)) msg(c, 0, 3, NULL, 0, c->clientId);
    room_info ri;
    memset(&ri, 0, sizeof ri);
    snprintf(ri.m_szStreamAddr, sizeof ri.m_szStreamAddr, "%s:%d", p->m_szStsAddr, p->m_iStsPort);
    msg(c, 0, 21, &ri, sizeof ri, c->clientId);
    enter(c);
    c->manual_audio = g_bav_config[7];
    EACH_OTHER(c, o) {
        if (c->manual_audio) set_id(c->quiet, &c->nquiet, o->clientId, 1);
        if (o->manual_audio) set_id(o->quiet, &o->nquiet, c->clientId, 1);
    }
    pcm_header(c);
    UNLOCK;
    return 0;
}

int ez_meeting_exit(long long h, int reason) { LOCKED(h, -1) leave(c, reason); UNLOCK; return 0; }

/* Moves every other client out of the room (reason 2: dissolved), then leaves it. */
void ez_meeting_dissolve(long long h) {
    LOCKED(h, )
    if (c->in_room) {
        move_out mo = {2};
        EACH_OTHER(c, o) { msg(o, 0, 22, &mo, sizeof mo, c->clientId); o->in_room = 0; }
        leave(c, 0);
    }
    UNLOCK;
}

const char *ez_meeting_get_statistics(long long h) {
    static __thread char buf[256];
    LOCKED(h, "{}")
    snprintf(buf, sizeof buf, "{\"roomId\":%d,\"clientId\":%d,\"recvAudioBytes\":%lld,\"recvVideoBytes\":%lld}",
             c->roomId, c->clientId, c->rx_audio, c->rx_video);
    UNLOCK;
    return buf;
}

void ez_meeting_setPCMCallback(long long h, pcm_cb cb) { LOCKED(h, ) c->pcm = cb; pcm_header(c); UNLOCK; }
void ez_meeting_setDisplayCallback(long long h, disp_cb cb) { LOCKED(h, ) c->disp = cb; UNLOCK; }
int ez_meeting_get_decode_engine(long long h, int clientId) { LOCKED(h, -1) UNLOCK; return g_hard_decode ? 0 : 1; }
void ez_meeting_setScaleType(long long h, int clientId, int type) {
    LOCKED(h, ) logf_(c, "scale type of client %d: %d", clientId, type); UNLOCK;
}

/* The result follows the request: a local relay loses nothing and has all the bandwidth asked for. */
int ez_meeting_startSpeedTest(long long h, speed_param *p) {
    LOCKED(h, -1)
    speed_result r = {1, 0, 0, 0, 1, p->m_expectedUpBandwidth, p->m_expectedDownBandwidth, 1};
    r.quality = p->m_expectedUpBandwidth > 0 && p->m_expectedDownBandwidth > 0 ? 1 : 0;
    msg(c, 0, 28, &r, sizeof r, c->clientId);
    UNLOCK;
    return 0;
}
int ez_meeting_stopSpeedTest(long long h) { LOCKED(h, -1) UNLOCK; return 0; }

int ez_meeting_send_transport_bitrate(long long h, int stream, int bps) {
    LOCKED(h, -1) logf_(c, "transport bitrate of stream %d: %d", stream, bps); UNLOCK; return 0;
}
void ez_meeting_enable_room_sound(long long h, int on) { LOCKED(h, ) c->room_sound = on; UNLOCK; }
void ez_meeting_enableAudioVolumeEvaluation(long long h, int ms) { LOCKED(h, ) c->vol_interval = ms; UNLOCK; }

/* 1 / 5: video published (start pushing), 0: stopped; the other clients learn the video state. */
int ez_meeting_sync_stream_state(long long h, int state) {
    LOCKED(h, -1)
    if (state) msg(c, 0, 1, NULL, 0, c->clientId);
    c->video = state;
    available a = {c->clientId, (short)(state != 0)};
    EACH_OTHER(c, o) msg(o, 0, 12, &a, sizeof a, c->clientId);
    UNLOCK;
    return 0;
}

int ez_meeting_setRemoteVideoStreamType(long long h, int clientId, int type) {
    LOCKED(h, -1) logf_(c, "stream type of client %d: %d", clientId, type); UNLOCK; return 0;
}

/* ---- JNA: P2P ---- */
int ez_p2p_set_local_ip(long long h, const char *ip) {
    LOCKED(h, -1) snprintf(c->ip, sizeof c->ip, "%s", ip ? ip : ""); UNLOCK; return 0;
}

/* The punch info names this client; the peer hands it to ez_p2p_setPeerConnectInfo. */
int ez_p2p_getPunchInfo(long long h, int role, char *buf, int *len) {
    LOCKED(h, -1)
    char s[128];
    int n = snprintf(s, sizeof s, "ezp2p:%d:%d:%s", c->token, role, c->ip);
    int ok = n < *len;
    if (ok) { memcpy(buf, s, n + 1); *len = n; }
    UNLOCK;
    return ok ? 0 : -1;
}

int ez_p2p_setPeerConnectInfo(long long h, const char *p, int size) {
    LOCKED(h, -1)
    char s[128];
    int token = 0, ok = 0;
    snprintf(s, sizeof s, "%.*s", size, p);
    if (sscanf(s, "ezp2p:%d:", &token) == 1)
        for (client *o = g_clients; o; o = o->next) if (o != c && o->token == token) ok = 1;
    if (ok) c->peer_token = token;
    UNLOCK;
    return ok ? 0 : -1;
}

/* Starts pushing; the two peers meet once both have started with each other's punch info. */
int ez_p2p_start(long long h, p2p_param *p) {
    LOCKED(h, -1)
    c->clientId = p->m_uClientId ? p->m_uClientId : g_next_client++;
    c->roomId = p->m_iRoomId;
    c->cltType = p->m_iCltType;
    memcpy(c->customId, p->m_szCustomId, sizeof c->customId - 1);
    c->room = -(g_next_room++);
    for (client *o = g_clients; o; o = o->next)
        if (o != c && o->in_room && o->token == c->peer_token && o->peer_token == c->token) c->room = o->room;
    msg(c, 0, 1, NULL, 0, c->clientId);
    enter(c);
    UNLOCK;
    return 0;
}

int ez_p2p_stop(long long h, int reason) { LOCKED(h, -1) leave(c, reason); UNLOCK; return 0; }

/* ---- JNI: com.oblatix.videotalk.NativeAPI ---- */
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_oblatix_videotalk_NativeAPI_##name

static void relay_array(JNIEnv *env, jlong h, jbyteArray data, jint off, jint len, int video, int type) {
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&g_lock);
    client *c = find(h);
    if (c) relay(c, (unsigned char *)d + off, len, video, type);
    UNLOCK;
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
}

JNI(void, initSDK)(JNIEnv *env, jclass cls) { pthread_once(&g_once, start_thread); }
JNI(void, setSDKVersion)(JNIEnv *env, jclass cls, jint v) { g_sdk_version = v; }

JNI(void, inputData)(JNIEnv *env, jclass cls, jlong h, jbyteArray d, jint off, jint len, jint type, jlong pts) {
    relay_array(env, h, d, off, len, type != 2, type);
}
JNI(void, inputVideoData)(JNIEnv *env, jclass cls, jlong h, jbyteArray d, jint off, jint len, jint type, jlong pts,
                          jint rotate, jint codec) {
    relay_array(env, h, d, off, len, 1, type);
}
JNI(void, inputAudioData)(JNIEnv *env, jclass cls, jlong h, jbyteArray d, jint off, jint len, jint type, jlong pts,
                          jint level) {
    relay_array(env, h, d, off, len, 0, type);
}

JNI(jint, subScribe)(JNIEnv *env, jclass cls, jlong h, jint clientId, jint state, jint sub) {
    LOCKED(h, -1) logf_(c, "subscribe video of client %d (%d): %d", clientId, state, sub); UNLOCK; return 0;
}
JNI(void, subScribeAudio)(JNIEnv *env, jclass cls, jlong h, jint clientId, jint sub) {
    LOCKED(h, ) set_id(c->quiet, &c->nquiet, clientId, !sub); UNLOCK;
}
JNI(jint, setDisplay)(JNIEnv *env, jclass cls, jlong h, jobject surface, jint clientId, jint type) {
    LOCKED(h, -1) logf_(c, "display of client %d: %s", clientId, surface ? "set" : "none"); UNLOCK; return 0;
}
JNI(jint, setDisplayEx)(JNIEnv *env, jclass cls, jlong h, jobject surface, jint clientId, jint win) {
    LOCKED(h, -1) logf_(c, "display of client %d in window %d: %s", clientId, win, surface ? "set" : "none");
    UNLOCK; return 0;
}

static jint send_array(JNIEnv *env, jlong h, jbyteArray buf, jint len, int custom) {
    jbyte *d = (*env)->GetByteArrayElements(env, buf, NULL);
    LOCKED(h, ((*env)->ReleaseByteArrayElements(env, buf, d, JNI_ABORT), -1))
    int r = send_data(c, (const char *)d, len, custom);
    UNLOCK;
    (*env)->ReleaseByteArrayElements(env, buf, d, JNI_ABORT);
    return r;
}
JNI(jint, sendTransferData)(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint len) {
    return send_array(env, h, buf, len, 0);
}
JNI(jint, sendCustomMsg)(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint len) {
    return send_array(env, h, buf, len, 1);
}

/* Level 0..100 of 16-bit PCM (0 below -90 dBFS). */
JNI(jint, getAudioLevel)(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint len) {
    jbyte *d = (*env)->GetByteArrayElements(env, buf, NULL);
    int l = audio_level((unsigned char *)d, len);
    (*env)->ReleaseByteArrayElements(env, buf, d, JNI_ABORT);
    return l;
}

JNI(void, syncMuteStat)(JNIEnv *env, jclass cls, jlong h, jboolean muted) {
    LOCKED(h, )
    if (c->muted != muted && c->in_room) {
        available a = {c->clientId, (short)!muted};
        EACH_OTHER(c, o) msg(o, 0, 11, &a, sizeof a, c->clientId);
    }
    c->muted = muted;
    UNLOCK;
}

static void put_key(JNIEnv *env, jobject info, const char *arr, const char *len, const unsigned char *k, int n) {
    jclass cls = (*env)->GetObjectClass(env, info);
    jfieldID fa = (*env)->GetFieldID(env, cls, arr, "[B"), fl = (*env)->GetFieldID(env, cls, len, "I");
    jbyteArray a = (*env)->GetObjectField(env, info, fa);
    if (!a || (*env)->GetArrayLength(env, a) < n) {
        a = (*env)->NewByteArray(env, n);
        (*env)->SetObjectField(env, info, fa, a);
    }
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)k);
    (*env)->SetIntField(env, info, fl, n);
}

/* A P-256 key pair: the public key as an uncompressed point (65 bytes), the private key as 32 bytes. */
JNI(jint, generateECDHKey)(JNIEnv *env, jclass cls, jobject info) {
    unsigned char pub[65], priv[32];
    size_t n = 0;
    BIGNUM *d = NULL;
    EVP_PKEY *key = EVP_PKEY_Q_keygen(NULL, NULL, "EC", "P-256");
    int ok = key && EVP_PKEY_get_octet_string_param(key, OSSL_PKEY_PARAM_PUB_KEY, pub, sizeof pub, &n)
        && n == sizeof pub && EVP_PKEY_get_bn_param(key, OSSL_PKEY_PARAM_PRIV_KEY, &d)
        && BN_bn2binpad(d, priv, sizeof priv) == sizeof priv;
    BN_free(d);
    EVP_PKEY_free(key);
    if (!ok || !info) return -1;
    put_key(env, info, "szPBKey", "iPBKeyLen", pub, sizeof pub);
    put_key(env, info, "szPRKey", "iPRKeyLen", priv, sizeof priv);
    return 0;
}

/* Keeps the client key pair for the key exchange with the server, once the private key is seen to give the
 * public key. */
JNI(void, setClientECDHKey)(JNIEnv *env, jclass cls, jbyteArray pub, jint publen, jbyteArray priv, jint privlen) {
    unsigned char p[133], k[66], q[133];
    if (!pub || !priv || publen > (jint)sizeof p || privlen > (jint)sizeof k) return;
    (*env)->GetByteArrayRegion(env, pub, 0, publen, (jbyte *)p);
    (*env)->GetByteArrayRegion(env, priv, 0, privlen, (jbyte *)k);
    EC_GROUP *g = EC_GROUP_new_by_curve_name(NID_X9_62_prime256v1);
    BIGNUM *d = BN_bin2bn(k, privlen, NULL);
    EC_POINT *pt = EC_POINT_new(g);
    int ok = EC_POINT_mul(g, pt, d, NULL, NULL, NULL)
        && (int)EC_POINT_point2oct(g, pt, POINT_CONVERSION_UNCOMPRESSED, q, sizeof q, NULL) == publen
        && !memcmp(p, q, publen);
    EC_POINT_free(pt); BN_free(d); EC_GROUP_free(g);
    pthread_mutex_lock(&g_lock);
    if (ok) {
        memcpy(g_ecdh_pub, p, publen); memcpy(g_ecdh_priv, k, privlen);
        g_ecdh_pub_len = publen; g_ecdh_priv_len = privlen;
        logf_(NULL, "client ECDH key set: public %d bytes, private %d bytes", publen, privlen);
    } else {
        logf_(NULL, "client ECDH key refused: the keys do not belong together");
    }
    UNLOCK;
}
