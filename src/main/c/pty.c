/* Native part of com.valmenex.terminal.transport.local.shell.PtyProcessHelper. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/wait.h>
#include <termios.h>
#include <unistd.h>

extern char **environ;

static void throwIo(JNIEnv *env, const char *what) {
    char msg[256];
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), msg);
}

static jfieldID fdField(JNIEnv *env) {
    return (*env)->GetFieldID(env, (*env)->FindClass(env, "java/io/FileDescriptor"), "fd", "I");
}

static int getFd(JNIEnv *env, jobject fileDescriptor) {
    return fileDescriptor ? (*env)->GetIntField(env, fileDescriptor, fdField(env)) : -1;
}

static char *copyString(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Non-null strings of the array, then `extra` more slots; NULL-terminated. */
static char **copyArray(JNIEnv *env, jobjectArray array, int extra, int *count) {
    int n = array ? (*env)->GetArrayLength(env, array) : 0;
    char **out = calloc(n + extra + 1, sizeof(char *));
    *count = 0;
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, array, i);
        if (s) {
            out[(*count)++] = copyString(env, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    return out;
}

static void freeArray(char **array) {
    for (char **p = array; *p; p++) free(*p);
    free(array);
}

/* The given NAME=value entries, then the inherited ones whose names they do not set. */
static char **mergeEnvironment(JNIEnv *env, jobjectArray envVars) {
    int inherited = 0, count;
    while (environ[inherited]) inherited++;
    char **out = copyArray(env, envVars, inherited, &count);
    int given = 0;
    for (int i = 0; i < count; i++) {
        if (strchr(out[i], '=')) out[given++] = out[i];
        else free(out[i]);
    }
    count = given;
    for (int i = 0; i < inherited; i++) {
        size_t len = strcspn(environ[i], "=");
        int set = 0;
        for (int j = 0; j < given && !set; j++)
            set = strncmp(out[j], environ[i], len + 1) == 0;
        if (!set) out[count++] = strdup(environ[i]);
    }
    out[count] = NULL;
    return out;
}

JNIEXPORT jobject JNICALL
Java_com_valmenex_terminal_transport_local_shell_PtyProcessHelper_createSubprocess(
        JNIEnv *env, jclass clazz, jstring cmd, jobjectArray args, jobjectArray envVars, jintArray processId) {
    int master = posix_openpt(O_RDWR | O_NOCTTY | O_CLOEXEC);
    if (master < 0 || grantpt(master) != 0 || unlockpt(master) != 0) {
        throwIo(env, "/dev/ptmx");
        if (master >= 0) close(master);
        return NULL;
    }
    char slaveName[64];
    if (ptsname_r(master, slaveName, sizeof slaveName) != 0) {
        throwIo(env, "ptsname");
        close(master);
        return NULL;
    }

    /* Closed in the child once it leads its own session and holds the pty's other side, so that
       a hangup or a read right after this returns reaches the process. */
    int ready[2];
    if (pipe2(ready, O_CLOEXEC) != 0) {
        throwIo(env, "pipe");
        close(master);
        return NULL;
    }

    int argc;
    char *path = copyString(env, cmd);
    char **argv = copyArray(env, args, 0, &argc);
    char **envp = mergeEnvironment(env, envVars);
    long maxFd = sysconf(_SC_OPEN_MAX);

    pid_t pid = fork();
    if (pid == 0) {
        struct sigaction dfl = { .sa_handler = SIG_DFL };
        for (int sig = 1; sig < NSIG; sig++) sigaction(sig, &dfl, NULL);
        sigset_t none;
        sigemptyset(&none);
        sigprocmask(SIG_SETMASK, &none, NULL);
        setsid();
        int slave = open(slaveName, O_RDWR);
        if (slave < 0) _exit(127);
        ioctl(slave, TIOCSCTTY, 0);
        dup2(slave, 0);
        dup2(slave, 1);
        dup2(slave, 2);
        if (close_range(3, ~0U, 0) != 0)
            for (long fd = 3; fd < maxFd; fd++) close((int) fd);
        execve(path, argv, envp);
        _exit(127);
    }

    int forkErrno = errno;
    close(ready[1]);
    char byte;
    while (read(ready[0], &byte, 1) < 0 && errno == EINTR) {}
    close(ready[0]);
    free(path);
    freeArray(argv);
    freeArray(envp);
    if (pid < 0) {
        errno = forkErrno;
        throwIo(env, "fork");
        close(master);
        return NULL;
    }

    jint pidValue = pid;
    (*env)->SetIntArrayRegion(env, processId, 0, 1, &pidValue);
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject result = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, result, fdField(env), master);
    return result;
}

JNIEXPORT void JNICALL
Java_com_valmenex_terminal_transport_local_shell_PtyProcessHelper_setPtyWindowSize(
        JNIEnv *env, jclass clazz, jobject fileDescriptor, jint columns, jint rows, jint width, jint height) {
    struct winsize size = { .ws_row = rows, .ws_col = columns, .ws_xpixel = width, .ws_ypixel = height };
    ioctl(getFd(env, fileDescriptor), TIOCSWINSZ, &size);
}

JNIEXPORT jint JNICALL
Java_com_valmenex_terminal_transport_local_shell_PtyProcessHelper_waitFor(JNIEnv *env, jclass clazz, jint pid) {
    int status;
    int r;
    do {
        r = waitpid(pid, &status, 0);
    } while (r < 0 && errno == EINTR);
    if (r < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

JNIEXPORT void JNICALL
Java_com_valmenex_terminal_transport_local_shell_PtyProcessHelper_hangupProcessGroup(JNIEnv *env, jclass clazz, jint pid) {
    if (pid > 0) kill(-pid, SIGHUP);
}

JNIEXPORT void JNICALL
Java_com_valmenex_terminal_transport_local_shell_PtyProcessHelper_close(JNIEnv *env, jclass clazz, jobject fileDescriptor) {
    int fd = getFd(env, fileDescriptor);
    if (fd >= 0) {
        close(fd);
        (*env)->SetIntField(env, fileDescriptor, fdField(env), -1);
    }
}
