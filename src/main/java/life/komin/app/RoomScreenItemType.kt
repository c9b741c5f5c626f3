package life.komin.app
