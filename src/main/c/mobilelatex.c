/*
 * The app's native library: MainActivity.executeCommand(command, cwd, mainDir) runs the command
 * (its first element is the program, the rest its arguments) in mainDir with HOME=cwd/home,
 * PATH and LD_LIBRARY_PATH starting with cwd/bin and FONTCONFIG_FILE=cwd/etc/fonts.conf.
 * stdout and stderr are merged and each line is handed to MainActivity.updateCompilationLog.
 * It returns the exit status as text once the process has ended.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/wait.h>

extern char **environ;

static char *join(const char *a, const char *b, const char *c) {
    size_t n = strlen(a) + strlen(b) + (c ? strlen(c) : 0) + 1;
    char *s = malloc(n);
    snprintf(s, n, "%s%s%s", a, b, c ? c : "");
    return s;
}

static char *prefixed(const char *name, const char *first) {
    const char *old = getenv(name);
    char *head = join(name, "=", first);
    if (old == NULL || *old == '\0') return head;
    char *s = join(head, ":", old);
    free(head);
    return s;
}

static void report(JNIEnv *env, jobject thiz, jmethodID log, const char *line) {
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, thiz, log, text);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, text);
}

JNIEXPORT jstring JNICALL
Java_com_galvimex_mobilelatex_MainActivity_executeCommand(JNIEnv *env, jobject thiz,
        jobjectArray jcommand, jstring jcwd, jstring jmainDir) {
    const char *cwd = (*env)->GetStringUTFChars(env, jcwd, NULL);
    const char *mainDir = (*env)->GetStringUTFChars(env, jmainDir, NULL);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID log = (*env)->GetMethodID(env, cls, "updateCompilationLog", "(Ljava/lang/String;)V");

    /* argv: the command's elements, each one argument. */
    int argc = (*env)->GetArrayLength(env, jcommand);
    char **argv = calloc(argc + 1, sizeof(char *));
    for (int i = 0; i < argc; i++) {
        jstring word = (*env)->GetObjectArrayElement(env, jcommand, i);
        const char *chars = (*env)->GetStringUTFChars(env, word, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, word, chars);
        (*env)->DeleteLocalRef(env, word);
    }

    /* The environment: the current one with the engine's variables set. */
    char *bin = join(cwd, "/bin", NULL);
    char *overrides[] = {
        join("HOME=", cwd, "/home"), prefixed("PATH", bin), prefixed("LD_LIBRARY_PATH", bin),
        join("FONTCONFIG_FILE=", cwd, "/etc/fonts.conf"), NULL
    };
    int count = 0;
    while (environ[count] != NULL) count++;
    char **envp = calloc(count + 5, sizeof(char *));
    int n = 0;
    for (int i = 0; i < count; i++) {
        const char *e = environ[i];
        if (strncmp(e, "HOME=", 5) && strncmp(e, "PATH=", 5) && strncmp(e, "LD_LIBRARY_PATH=", 16)
                && strncmp(e, "FONTCONFIG_FILE=", 16)) envp[n++] = environ[i];
    }
    for (int i = 0; overrides[i] != NULL; i++) envp[n++] = overrides[i];
    envp[n] = NULL;

    char result[32] = "-1";
    int fds[2];
    /* Close-on-exec, so that no other process started meanwhile keeps the pipe open. */
    if (argc > 0 && pipe2(fds, O_CLOEXEC) == 0) {
        pid_t pid = fork();
        if (pid == 0) {
            dup2(fds[1], 1);
            dup2(fds[1], 2);
            close(fds[0]);
            close(fds[1]);
            if (chdir(mainDir) != 0) _exit(126);
            execve(argv[0], argv, envp);
            _exit(127);
        }
        close(fds[1]);
        if (pid > 0) {
            FILE *out = fdopen(fds[0], "r");
            char *line = NULL;
            size_t size = 0;
            while (getline(&line, &size, out) != -1) report(env, thiz, log, line);
            free(line);
            fclose(out);
            int status = 0;
            waitpid(pid, &status, 0);
            snprintf(result, sizeof result, "%d", WIFEXITED(status) ? WEXITSTATUS(status) : -1);
        } else {
            close(fds[0]);
        }
    }

    for (int i = 0; overrides[i] != NULL; i++) free(overrides[i]);
    free(envp);
    free(bin);
    for (int i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    (*env)->ReleaseStringUTFChars(env, jcwd, cwd);
    (*env)->ReleaseStringUTFChars(env, jmainDir, mainDir);
    return (*env)->NewStringUTF(env, result);
}
