package com.dalsatra.user.ui.screens.profile

/**
 * One FAQ entry: string id plus icon, title, question and answer text.
 */
private data class FixedFaq(val id: String, val icon: String, val title: String, val question: String, val answer: String)
