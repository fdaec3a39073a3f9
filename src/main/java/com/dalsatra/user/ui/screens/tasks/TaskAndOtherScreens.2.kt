package com.dalsatra.user.ui.screens.tasks

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalsatra.user.data.model.AppConfigData
import com.dalsatra.user.data.model.Task
import com.dalsatra.user.data.model.TaskProof
import com.dalsatra.user.data.model.User
import com.dalsatra.user.data.model.UserTaskProgress
import com.dalsatra.user.utils.UiState
import com.dalsatra.user.viewmodel.TaskViewModel

// State readers and writers used by the task screen.
private fun readTasks(tasks: State<List<Task>>): List<Task> {
    // Reading value during composition subscribes the caller to later changes.
    return tasks.value
}

private fun readProgress(progress: State<List<UserTaskProgress>>): List<UserTaskProgress> {
    return progress.value
}

private fun readClaimState(claimState: State<UiState<Unit>>): UiState<Unit> {
    return claimState.value
}

private fun readUser(user: State<User>): User {
    return user.value
}

private fun readMyProofs(myProofs: State<List<TaskProof>>): List<TaskProof> {
    return myProofs.value
}

private fun readProofState(proofState: State<UiState<Unit>>): UiState<Unit> {
    return proofState.value
}

private fun readCheckinState(checkinState: State<UiState<Pair<Int, Long>>>): UiState<Pair<Int, Long>> {
    return checkinState.value
}

private fun readPassState(passState: State<UiState<Long>>): UiState<Long> {
    return passState.value
}

private fun readConfig(cfg: State<AppConfigData>): AppConfigData {
    return cfg.value
}

private fun readSnackMessage(snackMsg: MutableState<String>): String {
    return snackMsg.value
}

private fun writeSnackMessage(snackMsg: MutableState<String>, s: String) {
    snackMsg.value = s
}

private fun readProofTask(proofTask: MutableState<Task?>): Task? {
    return proofTask.value
}

private fun writeProofTask(proofTask: MutableState<Task?>, task: Task?) {
    proofTask.value = task
}

// Reads the picked image and submits it as proof for the currently selected task.
private fun handleProofPicked(
    ctx: Context,
    viewModel: TaskViewModel,
    proofTask: MutableState<Task?>,
    uri: Uri?
) {
    // The task is read when the picker returns, so the proof goes to whichever task is selected
    // then; nothing is sent unless both uri and task are non-null.
    val t = readProofTask(proofTask)
    if (uri != null && t != null) {
        val stream = ctx.contentResolver.openInputStream(uri)
        // A null stream drops the pick without any message.
        if (stream != null) {
            // use closes the stream even if readBytes throws; the whole image is held in memory as
            // one array.
            val bytes = stream.use { it.readBytes() }
            viewModel.submitProof(t, bytes)
        }
    }
}
