/* Stand-in for libezutils (JNI of com.oblatix.utils.NativeApi), which cannot be had here. The speed test measures
 * this machine's loopback (TCP on 127.0.0.1) upward and downward rate and round trip, since the test server and the
 * device are not here, and reports the result as JSON to NetUtil.onSpeedListener.onSpeedResult(code, result).
 * The sound-wave Wi-Fi configuration only checks what it would send: no sound is played. */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_oblatix_utils_NativeApi_##name

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_listener;
static volatile int g_cancel, g_running, g_log;
static int g_seconds, g_type;
static long g_next_engine = 1;
static char g_name[64];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static double now(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec + tv.tv_usec / 1e6;
}

/* Bits per second that go from one socket to the other in the given time. */
static double push(int from, int to, double secs) {
    static char buf[8192]; /* small enough for any loopback socket buffer: sender and reader are one thread */
    double start = now(), t = start;
    long long n = 0;
    while (!g_cancel && (t = now()) - start < secs) {
        ssize_t w = send(from, buf, sizeof buf, 0);
        if (w <= 0) break;
        for (ssize_t r = 0, k; r < w; r += k)
            if ((k = recv(to, buf, sizeof buf, 0)) <= 0) return 0;
        n += w;
    }
    return t > start ? n * 8 / (t - start) : 0;
}

static void *run(void *arg) {
    char json[512];
    int code = -1, srv = socket(AF_INET, SOCK_STREAM, 0), cli = socket(AF_INET, SOCK_STREAM, 0), peer = -1;
    struct sockaddr_in a = {.sin_family = AF_INET, .sin_addr.s_addr = htonl(INADDR_LOOPBACK)};
    socklen_t al = sizeof a;
    if (bind(srv, (struct sockaddr *)&a, sizeof a) == 0 && listen(srv, 1) == 0
        && getsockname(srv, (struct sockaddr *)&a, &al) == 0 && connect(cli, (struct sockaddr *)&a, sizeof a) == 0
        && (peer = accept(srv, NULL, NULL)) >= 0) {
        double secs = g_seconds / 2.0, up = push(cli, peer, secs), down = push(peer, cli, secs), rtt = 0;
        char c = 0;
        for (int i = 0; i < 10; i++) {
            double t = now();
            send(cli, &c, 1, 0); recv(peer, &c, 1, 0); send(peer, &c, 1, 0); recv(cli, &c, 1, 0);
            rtt += (now() - t) * 100; /* ms, averaged over 10 */
        }
        code = g_cancel ? 1 : 0;
        snprintf(json, sizeof json, code ? "cancelled" :
                 "{\"name\":\"%s\",\"type\":%d,\"clientUpRate\":%.0f,\"clientDownRate\":%.0f,\"clientDelay\":%.3f,"
                 "\"clientLoss\":0,\"ip\":\"127.0.0.1\",\"isp\":\"\",\"net\":\"loopback\",\"time\":%ld}",
                 g_name, g_type, up, down, rtt, (long)time(NULL));
    } else {
        snprintf(json, sizeof json, "loopback connection failed");
    }
    if (peer >= 0) close(peer);
    close(cli);
    close(srv);
    if (g_log) fprintf(stderr, "ezutils speed test: %d %s\n", code, json);
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL);
    pthread_mutex_lock(&g_lock);
    jobject l = g_listener;
    g_listener = NULL;
    g_running = 0;
    pthread_mutex_unlock(&g_lock);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, l), "onSpeedResult", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, l, m, code, (*env)->NewStringUTF(env, json));
    (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, l);
    (*g_vm)->DetachCurrentThread(g_vm);
    return arg;
}

/* Runs for the given seconds (1..10) on its own thread; -1 while another test runs. */
JNI(jint, startSeedTest)(JNIEnv *env, jclass cls, jstring name, jint type, jint seconds, jobject listener) {
    pthread_t t;
    if (!listener) return -1;
    pthread_mutex_lock(&g_lock);
    if (g_running) { pthread_mutex_unlock(&g_lock); return -1; }
    const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    snprintf(g_name, sizeof g_name, "%s", s ? s : "");
    if (s) (*env)->ReleaseStringUTFChars(env, name, s);
    g_type = type;
    g_seconds = seconds < 1 ? 1 : seconds > 10 ? 10 : seconds;
    g_listener = (*env)->NewGlobalRef(env, listener);
    g_running = 1;
    g_cancel = 0;
    pthread_create(&t, NULL, run, NULL);
    pthread_detach(t);
    pthread_mutex_unlock(&g_lock);
    return 0;
}

JNI(void, cancelSeedTest)(JNIEnv *env, jclass cls) { g_cancel = 1; }

JNI(jlong, startTest)(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    long id = g_next_engine++;
    pthread_mutex_unlock(&g_lock);
    return id;
}

JNI(void, stopTest)(JNIEnv *env, jclass cls, jlong id) { }

JNI(void, setLogPrintEnable)(JNIEnv *env, jclass cls, jboolean enable) { g_log = enable; }

/* The SSID (1..32 bytes), password (up to 64 bytes) and rate must fit what a sound wave can carry. */
JNI(jboolean, generateWifiConfigWave)(JNIEnv *env, jclass cls, jstring ssid, jbyteArray pwd, jbyteArray bps,
                                      jint type) {
    if (!ssid || !bps || (*env)->GetArrayLength(env, bps) == 0) return JNI_FALSE;
    jsize n = (*env)->GetStringUTFLength(env, ssid), p = pwd ? (*env)->GetArrayLength(env, pwd) : 0;
    return n > 0 && n <= 32 && p <= 64 ? JNI_TRUE : JNI_FALSE;
}
